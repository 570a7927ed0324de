// Stand-in for the platform's data-entity layer: marks the item type of an entry (row) collection.
package kd.bos.dataentity.metadata;

public interface IEntryType extends IDataEntityType {
}
