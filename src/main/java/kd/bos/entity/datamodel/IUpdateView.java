package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Service a form attaches to its data model to push a changed field value to the client.
 */
public interface IUpdateView {

    /**
     * Sends the property's current value on the data entity to the view. rowIndex and
     * parentRowIndex are -1 for header fields.
     */
    void updateView(IDataEntityProperty property, DynamicObject dataEntity, int rowIndex, int parentRowIndex);
}
