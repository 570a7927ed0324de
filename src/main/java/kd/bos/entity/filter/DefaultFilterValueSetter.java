package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 取过滤行上保存的比较值。
 * <p>
 * Filter rows read their values as text, so every value is handed back as a string: a data entity gives its primary
 * key, a boolean "1"/"0", a date "yyyy-MM-dd HH:mm:ss", a collection one string per element. For a base-data primary
 * key row the stored values already are the ids.
 */
public class DefaultFilterValueSetter implements IFilterValueSetter {

    @Override
    public List<Object> getFieldValue(SimpleFilterRow filterRow) {
        List<Object> values = new ArrayList<>();
        if (filterRow.getValue() != null) {
            for (FilterValue filterValue : filterRow.getValue()) {
                // A null FilterValue and a null value inside one are both dropped by addValue, so
                // the list holds only non-null strings.
                addValue(values, filterValue == null ? null : filterValue.getValue());
            }
        }
        return values;
    }

    @Override
    public List<Object> getBaseDataFieldIds(SimpleFilterRow filterRow) {
        // The stored values already are the ids, so this is the same list getFieldValue gives.
        return getFieldValue(filterRow);
    }

    /**
     * Flattens nested collections and arrays depth-first into values, keeping their order and
     * dropping nulls at any depth. For example, ["a", [true, null]] gives "a", "1".
     */
    static void addValue(List<Object> values, Object value) {
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                addValue(values, item);
            }
        } else if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                addValue(values, item);
            }
        } else if (value != null) {
            values.add(toText(value));
        }
    }

    static String toText(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            // A new format on each call, because SimpleDateFormat holds state. It formats in the
            // JVM default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent form, so 1E+3 gives "1000".
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }
}
