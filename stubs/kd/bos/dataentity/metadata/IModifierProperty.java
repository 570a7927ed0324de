// Stand-in for the platform's data-entity layer: marks the "modified by"/"modified at" properties, set when a data object is saved.
package kd.bos.dataentity.metadata;

public interface IModifierProperty extends IDataEntityProperty {
}
