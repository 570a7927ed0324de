/*
 * Bundles the inputs of a query: selected fields, entity name, sort order, SQL parameters and a
 * list of QFilter conditions. The live conditions sit in qFilters, while filters holds their
 * serialized QFilterDto form for property-based serialization. getFilters rebuilds filters from
 * qFilters on each read. On load, beginInit clears qFilters, the filters list is then filled, and
 * endInit parses each entry back into qFilters, so the three steps must run in that order.
 * Single-filter setters append a condition, while setQFilters replaces the whole list.
 */
package kd.bos.entity.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class FilterParameter implements ISupportInitialize, Serializable {
    private static final long serialVersionUID = -4767110126621610758L;
    private List<String> selectFields = new ArrayList<>();
    private List<String> selectFieldsWithNotCompare = new ArrayList<>();
    private String selectEntity;
    private String orderBy;
    private List<SqlParameter> param = new ArrayList<>();
    private String qFilterString;

    /**
     * Serialized copy of qFilters; it changes only when getFilters or setFilters runs, so between
     * those calls it can differ from qFilters.
     */
    private List<QFilterDto> filters = new ArrayList<>();

    /**
     * Constructors, setFilter and setQFilters skip null entries before adding to this list.
     */
    private List<QFilter> qFilters = new ArrayList<>();

    private Map<String, String> convertFieldsMap = new HashMap<>(16);

    public FilterParameter() {

    }

    /**
     * A null filter leaves qFilters empty rather than holding a null entry.
     */
    public FilterParameter(QFilter qFilter, String orderBy) {
        this.orderBy = orderBy;

        if (qFilter != null) {
            this.qFilters.add(qFilter);
        }
    }

    /**
     * The caller's selectFields list is stored by reference, so later changes the caller makes to
     * it show up here.
     */
    public FilterParameter(List<String> selectFields, QFilter qFilter, String orderBy) {
        this.selectFields = selectFields;
        this.orderBy = orderBy;

        if (qFilter != null) {
            this.qFilters.add(qFilter);
        }
    }

    /**
     * Non-null elements are copied into this object's own list, so adding to or removing from the
     * caller's list afterwards has no effect here.
     */
    public FilterParameter(List<QFilter> qFilters, String orderBy) {
        this.orderBy = orderBy;

        if (qFilters != null) {
            for (QFilter qFilter : qFilters) {
                if (qFilter != null) {
                    this.qFilters.add(qFilter);
                }
            }
        }
    }

    public FilterParameter(List<String> selectFields, List<QFilter> qFilters, String orderBy) {
        this.selectFields = selectFields;
        this.orderBy = orderBy;

        if (qFilters != null) {
            for (QFilter qFilter : qFilters) {
                if (qFilter != null) {
                    this.qFilters.add(qFilter);
                }
            }
        }
    }

    public Map<String, String> getConvertFieldsMap() {
        return convertFieldsMap;
    }

    public void setConvertFieldsMap(Map<String, String> convertFieldsMap) {
        this.convertFieldsMap = convertFieldsMap;
    }

    /**
     * 弃用
     */
    @KSMethod
    @Deprecated
    public QFilter getOrgQFilter() {
        // A null, empty or whitespace-only string yields null instead of a parse attempt.
        if (StringUtils.isNotBlank(qFilterString)) {
            return QFilter.fromSerializedString(qFilterString);
        }
        return null;
    }

    /**
     * 弃用
     */
    @Deprecated
    @CollectionPropertyAttribute(collectionItemPropertyType = QFilterDto.class)
    public List<QFilterDto> getFilters() {
        // filters is refreshed before it is returned, so it matches the conditions currently in
        // qFilters.
        beginSerializedString();
        return filters;
    }

    /**
     * 弃用
     */
    @Deprecated
    public void setFilters(List<QFilterDto> filters) {
        this.filters = filters;
    }

    @JsonIgnore
    @KSMethod
    public void setQFilters(List<QFilter> qFilters) {
        // Clearing first makes this a replacement rather than an append; a null argument leaves no
        // conditions.
        this.qFilters.clear();
        if (qFilters != null) {
            for (QFilter qFilter : qFilters) {
                if (qFilter != null) {
                    this.qFilters.add(qFilter);
                }
            }
        }

    }

    @JsonIgnore
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /**
     * 弃用
     */
    @SimplePropertyAttribute
    @Deprecated
    public String getQFilter() {
        return qFilterString;
    }

    /**
     * 弃用
     */
    @Deprecated
    public void setQFilter(String qFilter) {
        // The parsed filter is appended to the existing conditions, not stored in place of them;
        // blank strings are ignored.
        if (StringUtils.isNotBlank(qFilter)) {
            this.qFilters.add(QFilter.fromSerializedString(qFilter));
        }
    }

    @KSMethod
    public void setFilter(QFilter qFilter) {
        // Repeated calls add up, so three calls leave three conditions; null is ignored.
        if (qFilter != null) {
            this.qFilters.add(qFilter);
        }
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = SqlParameter.class)
    @KSMethod
    public List<SqlParameter> getParam() {
        return param;
    }

    @KSMethod
    public void setParam(List<SqlParameter> param) {
        this.param = param;
    }

    public void mergeFilter(FilterParameter filter) {

    }

    @SimplePropertyAttribute
    public List<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }

    @SimplePropertyAttribute
    public List<String> getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    public void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
    }

    @SimplePropertyAttribute
    public String getSelectEntity() {
        return selectEntity;
    }

    public void setSelectEntity(String selectEntity) {
        this.selectEntity = selectEntity;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getOrderBy() {
        return orderBy;
    }

    @KSMethod
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * 将 qFilters 序列化到 filters
     */
    private void beginSerializedString() {
        // Clearing first stops repeated reads from duplicating entries: with two filters, calling
        // this twice still gives two DTOs, not four.
        filters.clear();
        for (QFilter qFilter : qFilters) {
            if (qFilter != null) {
                filters.add(new QFilterDto(qFilter.toSerializedString()));
            }
        }
    }

    @Override
    public void beginInit() {
        // Clearing here keeps conditions set by a constructor or an earlier load from surviving
        // next to the ones endInit rebuilds.
        this.qFilters.clear();
    }

    @Override
    public void endInit() {
        // Each stored string is parsed back into a QFilter and appended, so filters must be filled
        // after beginInit and before this call.
        for (QFilterDto qFilterDto : filters) {
            this.qFilters.add(QFilter.fromSerializedString(qFilterDto.getFilter()));
        }
    }

    public boolean isInitialized() {

        return false;
    }

}
