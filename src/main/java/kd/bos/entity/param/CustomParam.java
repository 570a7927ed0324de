/*
 * Holds the custom-parameter keys to read; the field starts as an empty set and the setter turns
 * null into a new empty set, so getSearchKeySet never returns null.
 */
package kd.bos.entity.param;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 自定义参数查询条件：要读取的自定义参数键集合。
 */
public class CustomParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private Set<String> searchKeySet = new HashSet<>();

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }

    public void setSearchKeySet(Set<String> searchKeySet) {
        this.searchKeySet = searchKeySet == null ? new HashSet<>() : searchKeySet;
    }
}
