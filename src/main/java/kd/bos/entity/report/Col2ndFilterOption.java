/*
 * Carries the extra filter items and order-by strings for one report list that take effect only
 * when data is queried, plus two flags for how they apply. The constructor and setters keep an
 * empty list or array in place of null. addFilterItemInfo and removeFilterItemInfo edit the item
 * list in place, and isEmpty reports when neither filters nor sorting remain.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Col2ndFilterOption implements Serializable {
    /**
     * 仅二级过滤
     */
    private boolean only2ndFilter;
    /**
     * 是否基于血缘列二次过滤结果集
     */
    private boolean baseCol2FilterResult;

    private List<FilterItemInfo> filterItemInfos = new ArrayList<>(0);
    private String[] orderbys = new String[0];
    private static final String FIELDNAME = "FieldName";
    private static final String COMPARE = "Compare";
    private static final String VALUE = "Value";

    /**
     *
     * @param filterItemInfos  二级过滤
     * @param orderbys 排序
     */
    public Col2ndFilterOption(List<FilterItemInfo> filterItemInfos, String[] orderbys) {
        if (filterItemInfos != null) {
            this.filterItemInfos = filterItemInfos;
        }
        if (orderbys != null) {
            this.orderbys = orderbys;
        }
    }

    public boolean isOnly2ndFilter() {
        return only2ndFilter;
    }

    public void setOnly2ndFilter(boolean only2ndFilter) {
        this.only2ndFilter = only2ndFilter;
    }

    public boolean isBaseCol2FilterResult() {
        return baseCol2FilterResult;
    }

    public void setBaseCol2FilterResult(boolean baseCol2FilterResult) {
        this.baseCol2FilterResult = baseCol2FilterResult;
    }

    public List<FilterItemInfo> getFilterItemInfos() {
        return filterItemInfos;
    }

    public void setFilterItemInfos(List<FilterItemInfo> filterItemInfos) {
        // A null argument clears the current list in place instead of replacing it. Because the
        // constructor and this setter store the caller's list by reference, a list handed in
        // earlier is emptied as well.
        if (filterItemInfos == null) {
            this.filterItemInfos.clear();
        } else {
            this.filterItemInfos = filterItemInfos;
        }
    }

    /**
     * Reads the first entry of the "FieldName", "Compare" and "Value" lists. A single value is
     * kept as its string form, while two or more values keep the whole list: Value [5] gives "5",
     * and Value [1, 2] gives the list [1, 2]. A missing key throws NullPointerException and an
     * empty list throws IndexOutOfBoundsException.
     */
    public FilterItemInfo addFilterItemInfo(Map<String, List<Object>> colFilter) {
        String fieldName = colFilter.get(FIELDNAME).get(0).toString();
        String compareTypeId = colFilter.get(COMPARE).get(0).toString();
        Object value = colFilter.get(VALUE).get(0).toString();
        if (colFilter.get(VALUE).size() > 1) {
            value = colFilter.get(VALUE);
        }
        FilterItemInfo filterItemInfo = new FilterItemInfo(fieldName, value, compareTypeId);
        filterItemInfos.add(filterItemInfo);
        return filterItemInfo;
    }

    /**
     * Walks backwards so that removing index i never shifts an entry still to be checked. Every
     * item whose property name equals colKey is removed, and the result is true if at least one
     * item went.
     */
    public boolean removeFilterItemInfo(String colKey) {
        int itemSize = filterItemInfos.size();
            for (int i = itemSize - 1; i >= 0; i--) {
                FilterItemInfo itemInfo = filterItemInfos.get(i);
                String oldFieldName = itemInfo.getPropName();
                if (colKey.equals(oldFieldName)) {
                    filterItemInfos.remove(i);
                }
            }
        return itemSize > filterItemInfos.size();
    }

    public String[] getOrderbys() {
        return orderbys;
    }

    public void setOrderbys(String[] orderbys) {
        if (orderbys == null) {
            this.orderbys = new String[0];
        } else {
            this.orderbys = orderbys;
        }
    }

    /**
     * True only when there are no filter items and no order-by entries; either one alone makes the
     * option non-empty.
     */
    public boolean isEmpty() {
        return (filterItemInfos == null || filterItemInfos.isEmpty()) && (orderbys == null || orderbys.length == 0);
    }
}
