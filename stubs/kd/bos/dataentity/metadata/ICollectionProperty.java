// Stand-in for the platform's data-entity layer: a property holding a collection of data objects of an item type.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
    IDataEntityType getItemType();
}
