/*
 * The flag and the filter list are both set once in the constructor, and getQFilters returns the
 * stored list itself rather than a copy.
 */
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 基础资料属性过滤条件（不含控制组织过滤），以及是否还需加控制组织过滤。
 */
public class BuildBaseDataPropertyQFiltersResult {

    private final boolean needControlOrgFilter;
    private final List<QFilter> qFilters;

    public BuildBaseDataPropertyQFiltersResult(boolean needControlOrgFilter, List<QFilter> qFilters) {
        this.needControlOrgFilter = needControlOrgFilter;
        this.qFilters = qFilters;
    }

    public boolean isNeedControlOrgFilter() {
        return needControlOrgFilter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
