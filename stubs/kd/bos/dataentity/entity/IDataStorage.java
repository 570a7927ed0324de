// Stand-in for the platform's data-entity layer: the values of one data object, one slot per property.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataStorage {
    Object getLocalValue(IDataEntityProperty property);

    void setLocalValue(IDataEntityProperty property, Object value);

    /** A copy of the slots (the values themselves are shared). */
    IDataStorage memberClone();
}
