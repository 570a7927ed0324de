/*
 * Long integer field that defaults to 0L and reports Long as its property type. Before the base
 * setter stores a value, it narrows any number or numeric text to Long. Its list column copies the
 * list field's format string, mask and zero-show setting.
 */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.BigIntColumnDesc;
import kd.sdk.annotation.SdkPublic;

/**
 * Long integer field (BIGINT column, Long values).
 */
@SdkPublic
public class BigIntProp extends IntegerProp {

    private static final long serialVersionUID = 2270447390530166284L;

    public BigIntProp() {
        this._defaultValue = 0L;
    }

    @Override
    public int getDbType() {
        // JDBC type code of BIGINT, as in java.sql.Types.BIGINT.
        return -5;
    }

    @Override
    public Class<?> getPropertyType() {
        return Long.class;
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        BigIntColumnDesc desc = new BigIntColumnDesc(col.getKey(), this, col.getFieldProp());
        desc.setDisplayFormatString(col.getDisplayFormatString());
        desc.setMask(col.getMask());
        desc.setZeroShow(col.isZeroShow());
        return desc;
    }

    /**
     * Numbers and numeric text are stored as Long (fractions are cut off); other values as given.
     */
    @Override
    public void setFieldValue(IDataModel dataModel, Object dataEntity, Object value) {
        if (value instanceof Number && !(value instanceof Long)) {
            // Goes through the text form so that Double, BigDecimal and Integer all take the same
            // path; the fraction is cut toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
            value = new BigDecimal(value.toString()).longValue();
        } else if (value instanceof String && StringUtils.isNotBlank(value)) {
            try {
                // Trims first, so " 42.5 " becomes 42; text that is not a number stays a String
                // and reaches the base setter unchanged.
                value = new BigDecimal(((String) value).trim()).longValue();
            } catch (NumberFormatException e) {
                // left as given: the web-API path reports the format
            }
        }
        super.setFieldValue(dataModel, dataEntity, value);
    }

    @Override
    protected String getDefaultConvertScope() {
        // The full signed 64-bit range, from Long.MIN_VALUE to Long.MAX_VALUE.
        return "[-9223372036854775808,9223372036854775807]";
    }

    @Override
    public long getEstimatedLen() {
        return 8;
    }
}
