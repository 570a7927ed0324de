package kd.bos.entity.property;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.BooleanColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.validate.IValueComparator;
import kd.sdk.annotation.SdkPublic;

/**
 * Check box field: Boolean values stored as '1' / '0' (CHAR column), false by default.
 */
@SdkPublic
public class BooleanProp extends FieldProp {

    private static final long serialVersionUID = -5346905735123117302L;

    public BooleanProp() {
        // Boolean.FALSE, so a new row starts unchecked rather than null.
        _defaultValue = Boolean.FALSE;
        filterControlType = "checkbox";
    }

    @Override
    public int getDbType() {
        // 1 is java.sql.Types.CHAR, the one-character column that holds '1' or '0'.
        return 1;
    }

    @Override
    public Class<?> getPropertyType() {
        return Boolean.class;
    }

    /**
     * Booleans are stored as given; the text "1" or "true" (any case) and non-zero numbers are
     * true; anything else, null included, is false.
     */
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        boolean b;
        if (value instanceof Boolean) {
            b = (Boolean) value;
        } else if (value instanceof Number) {
            // Any non-zero value is true, fractions included: 0.5 gives true.
            b = ((Number) value).doubleValue() != 0;
        } else {
            // Text other than "1" or "true" is false, e.g. "yes" and "0"; surrounding spaces are
            // ignored.
            b = value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
        }
        super.setFieldValue(model, dataEntity, b);
    }

    /**
     * An unchecked box counts as empty for the must-input check.
     */
    @Override
    public IValueComparator getValueComparator() {
        // Besides null and FALSE, the texts "0" and "false" count as empty too, so a box stored as
        // text fails must-input when unchecked.
        return o -> o == null || Boolean.FALSE.equals(o) || "0".equals(o.toString()) || "false".equals(o.toString());
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new BooleanColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "checkbox";
    }
}
