// Stand-in for the platform's data-entity layer: a property reached through a join to another entity.
package kd.bos.dataentity.metadata;

public interface IJoinProperty extends IDataEntityProperty {
}
