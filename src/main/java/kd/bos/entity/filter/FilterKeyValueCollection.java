/*
 * Holds the key-value items of one filter condition in a mutable list that the getter returns live
 * for callers to fill.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个过滤条件的各项键值。
 */
public class FilterKeyValueCollection {

    private List<FilterKeyValue> filterKeyValues = new ArrayList<>();

    public List<FilterKeyValue> getFilterKeyValues() {
        return filterKeyValues;
    }

}
