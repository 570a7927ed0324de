package kd.bos.entity.filter;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 过滤行的一个比较值
 */
@SdkPublic
public class FilterValue implements Serializable {

    private static final long serialVersionUID = 1L;
    private Object value;
    /** When set, the value is read from this field of the current data model (see ModelTypeFilterValueSetter). */
    private String fieldKey;

    public FilterValue() {
    }

    public FilterValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    @Override
    public String toString() {
        // A field reference prints as "{fieldKey}" to tell it from a literal. A null literal
        // prints "null".
        return fieldKey == null ? String.valueOf(value) : "{" + fieldKey + "}";
    }
}
