/*
 * Read-only holder that pairs a field key, the base-data entity number behind that field and the
 * QFilters that apply to it. Values are set only through the three-argument constructor, since
 * there are no setters; the no-argument constructor leaves all three null.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ReportBaseDataFilterInfo implements Serializable {

    private static final long serialVersionUID = -1709335222804301525L;

    /**
     * 字段名
     */
    private String fieldKey;

    /**
     * 字段对应的基础资料实体
     */
    private String entityNumber;

    /**
     * 过滤条件
     */
    private List<QFilter> qFilters;

    /**
     * Keeps the given filter list by reference, without copying it.
     */
    public ReportBaseDataFilterInfo(String fieldKey, String entityNumber, List<QFilter> qFilters) {
        this.fieldKey = fieldKey;
        this.entityNumber = entityNumber;
        this.qFilters = qFilters;
    }

    public ReportBaseDataFilterInfo() {}

    public String getFieldKey() {
        return fieldKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
