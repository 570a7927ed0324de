// Stand-in for the platform's data-set row: the values of one row, read by field name.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Integer> index;
    private final Object[] values;

    Row(Map<String, Integer> index, Object[] values) {
        this.index = index;
        this.values = values;
    }

    /** Value of a field (name compared ignoring case); an unknown field fails. */
    public Object get(String field) {
        Integer i = index.get(field.toLowerCase());
        if (i == null) {
            throw new IllegalArgumentException("field not in data set: " + field);
        }
        return values[i];
    }

    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    public Integer getInteger(String field) {
        Object v = get(field);
        if (v == null || v instanceof Integer) {
            return (Integer) v;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    /** Boolean of a field: true for TRUE, "1", "true" or a non-zero number; false for null. */
    public Boolean getBoolean(String field) {
        Object v = get(field);
        if (v == null) {
            return Boolean.FALSE;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }
}
