/*
 * A list field whose column is always visible, always counted as a list business field and always
 * marked complex, whatever its configuration. Its column description is a VoucherNoColumnDesc
 * built from the field key, the operation key and the voucher field id.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.VoucherNoColumnDesc;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class VoucherNoListField extends ListField {

    private static final long serialVersionUID = 7956089947166080010L;
    private String operationKey;
    private String voucherFieldId;

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public void setVoucherFieldId(String voucherFieldId) {
        this.voucherFieldId = voucherFieldId;
    }

    public VoucherNoListField(String key){
        super(key);
    }

    /**
     * Ignores the entity type, main organisation and forQing flag. Call both setters before this,
     * or the description is built with null operation key or voucher field id.
     */
    @SdkInternal
    @Override
    public AbstractColumnDesc getColumnDesc(DynamicObjectType dt, String mainOrg, boolean forQing) {
        return new VoucherNoColumnDesc(getKey(), operationKey, voucherFieldId);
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
