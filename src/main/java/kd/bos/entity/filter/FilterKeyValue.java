package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤值的一项：键（FieldName、Compare、Value、Id ...）与其值列表。
 */
public class FilterKeyValue {

    private String key;
    private List<Object> value = new ArrayList<>();

    public FilterKeyValue() {
    }

    public FilterKeyValue(String key, List<Object> value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }
}
