// Stand-in for the platform's data-entity layer: a property whose value is held per language.
package kd.bos.dataentity.metadata;

public interface ILocaleProperty extends ISimpleProperty {
}
