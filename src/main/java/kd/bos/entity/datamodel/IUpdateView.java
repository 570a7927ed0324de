package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Service a form attaches to its data model to push changes to the client: a changed field value,
 * and what business rule actions change (a field that must be filled in, a control's validation).
 */
public interface IUpdateView {

    /**
     * Sends the property's current value on the data entity to the view. rowIndex and
     * parentRowIndex are -1 for header fields.
     */
    void updateView(IDataEntityProperty property, DynamicObject dataEntity, int rowIndex, int parentRowIndex);

    /** Makes the field required or optional on an entry row (-1 for a header field). */
    void setMustInput(String fieldKey, int rowIndex, boolean mustInput);

    /** Clears the client validation of the control. */
    void clearValidation(String controlKey);
}
