package kd.bos.entity.property;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AmountColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.sdk.annotation.SdkPublic;

/**
 * Amount field: a decimal whose row scale is the amount precision ("amtprecision") of the
 * currency named by its control field.
 */
@SdkPublic
public class AmountProp extends DecimalProp {

    private static final long serialVersionUID = -2911349760145522370L;

    @Override
    protected String getPrecisionPropName() {
        // Name of the currency property read for the row scale; it must match the currency
        // entity's field key.
        return "amtprecision";
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new AmountColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "amount";
    }
}
