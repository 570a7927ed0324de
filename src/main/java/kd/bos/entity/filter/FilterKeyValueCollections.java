/*
 * Groups several FilterKeyValueCollection objects, one per filter condition, in a list the getter
 * returns live for callers to add to.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个过滤条件的键值集合。
 */
public class FilterKeyValueCollections {

    private List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();

    public List<FilterKeyValueCollection> getFilterValueCollection() {
        return filterValueCollection;
    }
}
