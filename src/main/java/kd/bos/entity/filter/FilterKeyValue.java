/*
 * Pairs a filter key with its list of values.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤值的一项：键（FieldName、Compare、Value、Id ...）与其值列表。
 */
public class FilterKeyValue {

    private String key;
    private List<Object> value = new ArrayList<>();

    public FilterKeyValue(String key, List<Object> value) {
        this.key = key;
        // Replaces the initial empty list with the given one, which may be null and is stored as
        // given.
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public List<Object> getValue() {
        return value;
    }
}
