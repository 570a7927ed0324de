package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.SqlParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.inte.api.IInteService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤对象：实体、可用的过滤字段、过滤行；由过滤行生成 SQL 条件（带参数）、QFilter 与脚本。
 */
@SdkPublic
public class FilterObject {

    private final MainEntityType dataType;
    private boolean checkInput;
    private FilterMetadata filterMetaData;
    /** All filter fields by field name, in the order added. */
    private final Map<String, FilterField> allFilterFields = new LinkedHashMap<>();
    /** Fields a field-compare row may compare with; when empty any field of the entity may be used. */
    private final Map<String, FilterField> compareFilterFields = new LinkedHashMap<>();
    private final List<FilterRow> filterRows = new ArrayList<>();
    /** Parameters of the SQL built by the last buildFilter, in placeholder order. */
    private final List<SqlParameter> param = new ArrayList<>();
    /**
     * This is null until buildFilter has run.
     */
    private FilterResult filterResult;
    private IUserService userService;
    private IInteService inteService;
    /**
     * When true, a row with no values is left out unless its compare type needs no input. Both
     * buildFilter and its parameter loop use this same rule.
     */
    private boolean ignoreBlankValue = true;

    public FilterObject(MainEntityType dataType, boolean isCheckInput) {
        this.dataType = dataType;
        this.checkInput = isCheckInput;
    }

    public MainEntityType getDataType() {
        return dataType;
    }

    public boolean isCheckInput() {
        return checkInput;
    }

    public void setCheckInput(boolean checkInput) {
        this.checkInput = checkInput;
    }

    public FilterMetadata getFilterMetaData() {
        return filterMetaData;
    }

    public void setFilterMetaData(FilterMetadata filterMetaData) {
        this.filterMetaData = filterMetaData;
    }

    public void addField(FilterField filterField) {
        if (filterField != null) {
            // Fields are keyed by name, so a later field with the same name replaces the earlier
            // one in its original position. Null fields are ignored.
            allFilterFields.put(filterField.getFieldName(), filterField);
        }
    }

    public void addFields(List<FilterField> filterFields) {
        if (filterFields != null) {
            filterFields.forEach(this::addField);
        }
    }

    public Map<String, FilterField> getAllFilterFields() {
        return allFilterFields;
    }

    public Map<String, FilterField> getCompareFilterFields() {
        return compareFilterFields;
    }

    public List<FilterRow> getFilterRows() {
        return filterRows;
    }

    public List<SqlParameter> getParam() {
        return param;
    }

    public IUserService getUserService() {
        if (userService == null) {
            // Created on first use and cached. A later setUserService replaces it.
            userService = IUserService.getDefInstance();
        }
        return userService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    /** The user-format service (first day of week...), from the service factory unless set. */
    public IInteService getInteService() {
        if (inteService == null) {
            // Looked up on first use and then cached for the life of this object.
            inteService = ServiceFactory.getService(IInteService.class);
        }
        return inteService;
    }

    /**
     * The field names the rows filter on, and the fields that field-compare rows compare with.
     */
    public List<String> getSelectFields() {
        // A new list on each call, in order of first appearance, without duplicates.
        return new ArrayList<>(collectSelectFields(true));
    }

    /** The field names the rows filter on, without the fields that field-compare rows compare with. */
    public List<String> getSelectFieldsWithNotCompare() {
        return new ArrayList<>(collectSelectFields(false));
    }

    private Set<String> collectSelectFields(boolean withCompareFields) {
        Set<String> fields = new LinkedHashSet<>();
        for (FilterRow row : filterRows) {
            // A row without a field adds nothing, not even its compared field.
            if (row.getFilterField() == null) {
                continue;
            }
            fields.add(row.getFilterField().getFieldName());
            // Only the first value is taken as the compared field name. A field-compare row with
            // no values adds only its own field.
            if (withCompareFields && row.getCompareType() != null && row.getCompareType().isFieldCompare()
                    && !row.getValue().isEmpty()) {
                fields.add(row.getValue().get(0));
            }
        }
        return fields;
    }

    /**
     * Builds the where-clause (with '?' parameters collected in getParam(), or the description form when returnSql is
     * false), its description and the QFilter from the rows; read them with getFilterResult().
     */
    public void buildFilter(boolean returnSql) {
        // Cleared first, so that parameters of an earlier build do not come before the ones added
        // during this build.
        param.clear();
        FilterSqlBuilder sqlBuilder = new FilterSqlBuilder();
        sqlBuilder.setUserService(getUserService());
        // The builder gets the same ignoreBlankValue that the loop below tests, so both pick the
        // same rows.
        filterResult = sqlBuilder.buildFilter(this, returnSql, ignoreBlankValue);
        // The builder visits bracketed rows right to left, and every visited row adds its parameters: add them again
        // row by row, the order of the '?' in the text (the rows the builder takes, see FilterSqlBuilder).
        param.clear();
        for (FilterRow row : filterRows) {
            // This test must match the rows the builder takes; otherwise the '?' marks and the
            // parameters fall out of step. For example, with ignoreBlankValue, a row with no
            // values is skipped unless its compare type needs no input.
            if (row.getFilterField() != null && !kd.bos.dataentity.utils.StringUtils.isEmpty(row.getFilterField().getFieldName())
                    && (!ignoreBlankValue || !row.getValue().isEmpty()
                            || (row.getCompareType() != null && !row.getCompareType().isNeedInput()))) {
                // The call is made for the parameters it adds, and its return value is not used.
                row.getFilterResult();
            }
        }
    }

    public FilterResult getFilterResult() {
        return filterResult;
    }

    /** The rows as a script expression with literal values: [script, description]. */
    public String[] buildFilterScript() {
        FilterScriptBuilder scriptBuilder = new FilterScriptBuilder();
        scriptBuilder.setUserService(getUserService());
        // A new builder on each call. It shares this object's user service and rows and does not
        // touch param.
        return scriptBuilder.buildFilterScript(this);
    }
}
