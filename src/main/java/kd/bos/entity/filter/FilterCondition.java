/*
 * Serializable filter condition holding an ordered list of filter rows plus a flag for the lookup
 * list.
 */
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件：按顺序排列的过滤行
 */
@SdkPublic
public class FilterCondition implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<SimpleFilterRow> filterRow = new ArrayList<>();
    /** Whether the condition also applies to the lookup list (not only to the drop-down). */
    private boolean forList;

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        // Null becomes a new empty list, keeping getFilterRow non-null so addFilterRow can always
        // append.
        this.filterRow = filterRow == null ? new ArrayList<>() : filterRow;
    }

    public void addFilterRow(SimpleFilterRow row) {
        // Appends at the end; rows are not checked, so null or duplicate rows are kept as given.
        this.filterRow.add(row);
    }

    public boolean isForList() {
        return forList;
    }

    public void setForList(boolean forList) {
        this.forList = forList;
    }
}
