/*
 * A list field whose column description is always an ApproverColumnDesc built from its key, and
 * which always reports itself as visible, as a list business field and as complex.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ApproverColumnDesc;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ApproverListField extends ListField {

    private static final long serialVersionUID = 8054934794201775184L;

    public ApproverListField(String key) {
        super(key);
    }

    @Override
    @SdkInternal
    public AbstractColumnDesc getColumnDesc(DynamicObjectType dt, String mainOrg, boolean forQing) {
        // The type, main-org and forQing arguments are ignored, and each call builds a new
        // descriptor from the key alone.
        return new ApproverColumnDesc(getKey());
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isListBusinessField() {
        return true;
    }

    @Override
    public boolean isComplex() {
        return true;
    }
}
