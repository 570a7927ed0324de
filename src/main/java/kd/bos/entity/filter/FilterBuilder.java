/*
 * Turns filter settings into a query condition for one main entity type. Rows come either from a
 * FilterCondition, converted through an IFilterValueSetter, or from addFilterField calls. Each row
 * is first held as a map of single-element lists under keys such as FieldName, Compare, Left,
 * Right, Logic and Value. setSchemeSetting parses those maps into FilterRow objects on the shared
 * FilterObject, resolving compare types, switching basedata fields to their id field where needed
 * and setting the main-organization, bill-status and enable flags. buildFilter then has the
 * FilterObject build its result and copies the QFilter, condition string, description and QFilter
 * list into fields that the getters return. The parameter-object constructor parses its rows at
 * once, so rows added later are kept apart and merged on the next buildFilter.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.CreateExtendFilterFieldsResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件
 *
 */
@SdkPublic
public class FilterBuilder {

    /**
     * Resource group passed to ResManager.loadKDString when buildFieldRow formats the
     * missing-field error.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    // fieldList MAP的KEY
    private static final String LEFT = "Left";
    /**
     * These keys must equal the literal strings "Left", "Right" and "Logic" that buildFieldRow
     * writes, because appendFilterRow reads them back through these constants. If one side changed
     * alone, every bracket would read as empty and every logic as "0", which means AND.
     */
    private static final String RIGHT = "Right";
    private static final String LOGIC = "Logic";
    /**
     * Entity the filter is built for; main-organization, bill-status, permission-control and
     * flex-property lookups all go through it.
     */
    MainEntityType dataType;
    /**
     * Entity types by name, seeded with dataType by the constructors; buildFieldRow adds types
     * named by a row's entityNumber so each metadata lookup happens once per builder.
     */
    Map<String, MainEntityType> cachedDataTypes = new HashMap<>();
    /**
     * Row maps from the FilterCondition, or from addFilterField before any scheme was parsed; only
     * the first element of each list is read, except for Value.
     */
    List<Map<String, List<Object>>> fieldList = new ArrayList<>();
    /**
     * Row maps passed to addFilterField after the parameter-object constructor has parsed
     * fieldList; buildFilter parses them as an extra AND list after the fieldList rows.
     */
    List<Map<String, List<Object>>> addedFieldList = new ArrayList<>();
    /**
     * Owns the available filter fields and the parsed rows, and produces the filter result; every
     * parse and build in this class works on whichever object is held here.
     */
    FilterObject filterObject;
    /**
     * Source of rows for initFilterField; it is read only during the parameter-object constructor.
     */
    FilterCondition filterCondition;
    ITimeService timeService;
    /**
     * Starts as the default instance, is replaced by the model constructor or setUserService, and
     * is handed to the FilterObject before each build.
     */
    IUserService userService = IUserService.getDefInstance();

    /**
     * Supplies the values for each FilterCondition row; buildFieldRow also checks whether it is a
     * DefaultFilterValueSetter when it normalizes a field's compare types.
     */
    IFilterValueSetter filterValueSetter;
    /**
     * Result fields are filled by buildFilter; filterString and filterStringDesc stay null and
     * qFilters stays an empty list until that runs.
     */
    QFilter qFilter;
    List<QFilter> qFilters = new ArrayList<>();
    String filterString;
    String filterStringDesc;
    /**
     * The four flags are set by parsing and never reset, so once a parse sets one it stays set
     * through later setSchemeSetting or buildFilter calls.
     */
    boolean isContainMainOrg;
    /**
     * Set when a main-organization row has no values, or in list mode whenever a main-organization
     * row is parsed.
     */
    boolean isMainOrgNoLimit;
    boolean isContainBillStatus;
    boolean isContainUsedStatus;

    /**
     * Extra compare types per field name; getCompareType consults them only for FieldProp fields.
     * The parameter-object constructor parses its rows before a caller can add entries here, so
     * later additions only apply when buildFilter parses again.
     */
    private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>(16);
    /**
     * True only after the parameter-object constructor has parsed fieldList; it decides where
     * addFilterField stores rows and which branch buildFilter takes.
     */
    private boolean hasSetSchemeSetting = false;
    /**
     * Names of flex properties to expand; the parameter-object constructor replaces this set with
     * the parameter's set, and initFlexField reads it only on its first run.
     */
    private Set<String> flexFields = new HashSet<>(16);
    /**
     * Results of FlexProp.createExtendFilterFields keyed by flex field name, filled by
     * initFlexField.
     */
    private Map<String, CreateExtendFilterFieldsResult> flexPropExtendResultMap = new HashMap<>(16);
    /**
     * Maps the id field name produced by convertToId back to the field name the row originally
     * used, filled in parseSchemeSettingRow.
     */
    private Map<String, String> convertFieldsMap = new HashMap<>(16);

    /**
     * Returns the map itself, so entries added by a later parse show up through the same
     * reference.
     */
    public Map<String, String> getConvertFieldsMap() {
        return convertFieldsMap;
    }

    public Map<String, CreateExtendFilterFieldsResult> getFlexPropExtendResultMap() {
        return flexPropExtendResultMap;
    }

    /**
     * Has effect only if initFlexField has not yet run on this builder, since that method returns
     * at once after its first run.
     */
    public void addFlexField(String flexField) {
        this.flexFields.add(flexField);
    }

    /**
     * 返回过滤方案中使用的过滤字段
     *
     * @return 过滤字段
     */
    public List<String> getUsedFilterFields() {
        // Both field-list getters delegate to the FilterObject, so they reflect whatever fields
        // and rows it holds at call time.
        return filterObject.getSelectFields();
    }

    /**
     * 返回过滤方案中使用的过滤字段，不包含过滤对比类型的设置<br>
     *
     * 例如存在设置<br>
     * 字段A，对比>=，字段A，对比<=，返回字段A信息<br>
     * @return 过滤字段
     */
    public List<String> getUsedFilterFieldsWithNotCompare() {
        return filterObject.getSelectFieldsWithNotCompare();
    }

    @SdkInternal
    public Map<String, List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }

    @SdkInternal
    public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
        // Replaces the whole map; entries added earlier through addCustomCompareTypes are dropped.
        this.fieldCompareTypeMap = fieldCompareTypeMap;
    }

    /**
     * 为字段添加比较类型
     *
     * @param fieldName    字段名
     * @param compareTypes 比较类型
     */
    public void addCustomCompareTypes(String fieldName, List<CompareType> compareTypes) {
        // Appends to any list already stored for the field without removing duplicates;
        // getCompareType stops at the first id match, so an entry added earlier wins over a later
        // one with the same id.
        List<CompareType> ctList = fieldCompareTypeMap.get(fieldName);
        if (ctList == null) {
            ctList = new ArrayList<>(10);
        }
        ctList.addAll(compareTypes);
        fieldCompareTypeMap.put(fieldName, ctList);
    }

    /**
     * 判断是否包含主组织字段
     *
     * @return 是否包含主组织字段
     */
    public boolean isContainMainOrg() {
        return isContainMainOrg;
    }

    /**
     * 判断是否无限制的主组织字段过滤条件
     *
     * @return 是否无限制的主组织字段过滤条件
     */
    public boolean isMainOrgNoLimit() {
        // True either when a main-organization row carried no values or when such a row was parsed
        // in list mode.
        return isMainOrgNoLimit;
    }

    /**
     * 判断是否包含单据状态
     *
     * @return 是否包含单据状态
     */
    public boolean isContainBillStatus() {
        return isContainBillStatus;
    }

    /**
     * @param isContainBillStatus 是否包含单据状态
     */
    @SdkInternal
    @Deprecated
    public void setContainBillStatus(boolean isContainBillStatus) {
        this.isContainBillStatus = isContainBillStatus;
    }

    /**
     * 判断是否包含使用状态
     *
     * @return 是否包含使用状态
     */
    public boolean isContainUsedStatus() {
        return isContainUsedStatus;
    }

    /**
     * @param isContainUsedStatus 是否包含使用状态
     */
    @SdkInternal
    @Deprecated
    public void setContainUsedStatus(boolean isContainUsedStatus) {
        this.isContainUsedStatus = isContainUsedStatus;
    }

    /**
     * 返回QFilter过滤条件
     *
     * @return qfilter 过滤条件
     */
    public QFilter getQFilter() {
        // Holds the QFilter from the last buildFilter; a value set through setQFilter is
        // overwritten by the next buildFilter call.
        return qFilter;
    }

    @SdkInternal
    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    /**
     * 返回过滤条件的Sql
     *
     * @return 过滤条件
     */
    public String getFilterString() {
        // First element of the filter group from the last buildFilter.
        return filterString;
    }

    /**
     * 返回过滤条件的QFilter
     *
     * @return 过滤条件QFilter
     */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /**
     * 返回过滤条件的描述信息，多语言
     *
     * @return 过滤条件描述
     */
    public String getFilterStringDesc() {
        // Second element of the filter group from the last buildFilter.
        return filterStringDesc;
    }

    /**
     * 设置时间服务
     * @param timeService － 时间服务
     */
    @Deprecated
    @SdkInternal
    public void setTimeService(ITimeService timeService) {
        // Stored only; the build paths in this class pass the user service to the FilterObject,
        // not this one.
        this.timeService = timeService;
    }

    public void setUserService(IUserService userService) {
        // Takes effect at the next buildFilter or buildFilterScript call, which is when the
        // service is handed to the FilterObject.
        this.userService = userService;
    }

    /**
     * 获取过滤对象
     *
     * @return 过滤对象
     */
    public FilterObject getFilterObject() {
        return filterObject;
    }

    /**
     * 设置过滤对象
     *
     * @param filterObject 过滤对象
     */
    public void setFilterObject(FilterObject filterObject) {
        // Later parsing and building use the new object; rows and fields already added to the
        // previous object stay with it.
        this.filterObject = filterObject;
    }

    /**
     * 构造函数
     *
     * @param dataType 实体对象
     */
    public FilterBuilder(MainEntityType dataType) {
        // Delegates with input checking on; no rows are parsed until buildFilter runs.
        this(dataType, true);
    }

    /**
     * 构造函数
     *
     * @param dataType     实体对象
     * @param filterObject 过滤条件
     */
    public FilterBuilder(MainEntityType dataType, FilterObject filterObject) {
        this(dataType, true);
        // Replaces the FilterObject created by the delegated constructor, so the given object is
        // used from here on, and input checking is forced on for it.
        this.filterObject = filterObject;
        this.filterObject.setCheckInput(true);
    }

    /**
     * 构造函数
     *
     * @param dataType     实体对象
     * @param isCheckInput 是否校验
     */
    public FilterBuilder(MainEntityType dataType, boolean isCheckInput) {
        // Creates the FilterObject with the shared FilterMetadata but parses nothing;
        // hasSetSchemeSetting stays false, so addFilterField rows go to fieldList and are parsed
        // in buildFilter.
        this.filterObject = new FilterObject(dataType, isCheckInput);
        this.filterObject.setFilterMetaData(FilterMetadata.get());
        this.filterObject.setCheckInput(isCheckInput);
        this.dataType = dataType;
        cachedDataTypes.put(dataType.getName(), dataType);
    }

    /**
     * 构造函数
     *
     * @param dataType        实体对象
     * @param filterCondition 过滤方案
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition) {
        // Delegates with input checking on and no extra filter fields.
        this(dataType, filterCondition, true, null);
    }

    /**
     * 构造函数
     *
     * @param dataType        实体对象
     * @param filterCondition 过滤方案
     * @param isCheckInput    是否校验
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, boolean isCheckInput) {
        this(new FilterBuilderParameter(dataType, filterCondition).setCheckInput(isCheckInput));

    }

    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, boolean isCheckInput,
            List<FilterField> filterFields) {
        this(new FilterBuilderParameter(dataType, filterCondition).setCheckInput(isCheckInput)
                .setFilterFields(filterFields));
    }

    /**
     * 构造函数
     *
     * @param dataType        实体对象
     * @param filterCondition 过滤方案
     * @param model           数据模型
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, IDataModel model) {
        // Uses a value setter that reads row values from the model.
        this(new FilterBuilderParameter(dataType, filterCondition)
                .setFilterValueSetter(new ModelTypeFilterValueSetter(model)));
        // Runs after the delegated constructor has parsed the rows, so these services apply only
        // to later builds, overriding the default user service.
        this.timeService = (ITimeService) model.getService(ITimeService.class);
        this.userService = (IUserService) model.getService(IUserService.class);
    }

    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, IFilterValueSetter filterValueSetter,
            boolean isCheckInput, List<FilterField> filterFields) {
        this(new FilterBuilderParameter(dataType, filterCondition).setFilterValueSetter(filterValueSetter)
                .setCheckInput(isCheckInput).setFilterFields(filterFields));

    }

    /**
     * Copied onto every FilterRow by appendFilterRow; only the parameter-object constructor
     * changes it from true.
     */
    private boolean isNeedParse = true;

    /**
     * 获取FilterObject中的过滤条件
     *
     * @param filterObject 过滤条件
     * @param fieldName    过滤字段名
     * @return 过滤条件
     */
    public static FilterField getFilterField(FilterObject filterObject, String fieldName) {
        // A blank name gives null without a lookup; an unknown name also gives null because the
        // map lookup finds nothing.
        if (StringUtils.isBlank(fieldName)) {
            return null;
        }
        return filterObject.getAllFilterFields().get(fieldName);
    }

    /**
     * 构造函数
     *
     * @param filterBuilderParameter 构造参数 FilterBuilderParameter
     */
    public FilterBuilder(final FilterBuilderParameter filterBuilderParameter) {
        // The value setter, flex field set and extra filter fields must be in place before
        // initFilterField, which reads all three while turning condition rows into maps.
        this.filterCondition = filterBuilderParameter.getFilterCondition();
        this.filterValueSetter = filterBuilderParameter.getFilterValueSetter();
        this.filterObject = new FilterObject(filterBuilderParameter.getDataType(),
                filterBuilderParameter.isCheckInput());
        this.filterObject.setFilterMetaData(FilterMetadata.get());
        this.filterObject.setCheckInput(filterBuilderParameter.isCheckInput());
        this.dataType = filterBuilderParameter.getDataType();
        cachedDataTypes.put(filterBuilderParameter.getDataType().getName(), filterBuilderParameter.getDataType());
        this.isNeedParse = filterBuilderParameter.isNeedParse();
        this.flexFields = filterBuilderParameter.getFlexFields();
        if (filterBuilderParameter.getFilterFields() != null) {
            // Extra fields are registered first so condition rows can resolve them through the
            // FilterObject instead of being created from the entity type.
            this.filterObject.addFields(filterBuilderParameter.getFilterFields());
        }
        initFilterField(filterBuilderParameter);
        // Parses the condition rows into FilterRows at once; hasSetSchemeSetting is then set so
        // that later addFilterField rows go to addedFieldList.
        setSchemeSetting(fieldList, false);
        hasSetSchemeSetting = true;
    }

    /**
     * 通过原值获取设置的filterField的logic
     *
     * @param value 值
     * @return 逻辑运算
     */
    @SdkInternal
    public static LogicOperate getFiledLogic(Object value) {
        // Resolves a stored logic value: null gives AND; a non-numeric value matching AND or OR as
        // a string gives that operator; numeric "0" gives AND and "1" gives OR; anything else,
        // e.g. "2" or "XOR", gives AND.
        if (value == null) {
            return LogicOperate.AND;
        }
        LogicOperate logic;
        if (!StringUtils.isNumeric(value.toString())) {
            if (value.equals(LogicOperate.AND.toString())) {
                logic = LogicOperate.AND;
            } else if (value.equals(LogicOperate.OR.toString())) {
                logic = LogicOperate.OR;
            } else {
                logic = LogicOperate.AND;
            }
        } else {
            final int index = Integer.parseInt(value.toString());
            if (index == 0) {
                logic = LogicOperate.AND;
            } else if (index == 1) {
                logic = LogicOperate.OR;
            } else {
                logic = LogicOperate.AND;
            }
        }
        return logic;
    }

    /**
     * 通过原值获取设置的compareType
     *
     * @param fieldName          字段名
     * @param filterField        过滤字段
     * @param compare            对比
     * @param fieldCompareTypeMap 对比类型集合
     * @return CompareType
     */
    @SdkInternal
    public static CompareType getCompareType(String fieldName, FilterField filterField, String compare,
            Map<String, List<CompareType>> fieldCompareTypeMap) {
        // Tries sources in order: the field's own compare type with this id; the custom map for
        // FieldProp fields; the field's custom compare types; for primary-key fields, metadata
        // group "2" entries with this id that need no input and name a class; the field's default
        // compare type; and finally the first entry of the field's compare type list.
        CompareType compareType = filterField.getCompareType(compare);
        if (compareType == null && fieldCompareTypeMap != null && filterField.getFieldProp() instanceof FieldProp) {
            List<CompareType> ctList = fieldCompareTypeMap.get(fieldName);
            if (ctList != null) {
                for (final CompareType ct : ctList) {
                    if (ct.getId().equals(compare)) {
                        compareType = ct;
                        break;
                    }
                }
            }
        }

        if (compareType == null) {
            for (final CompareType ct : filterField.getCustomCompareTypes()) {
                if (ct.getId().equals(compare)) {
                    compareType = ct;
                    break;
                }
            }
        }
        if (compareType == null && (filterField.getFieldProp() instanceof PKFieldProp)) {
            for (final CompareType ct : FilterMetadata.get().getCompareTypes("2")) {
                if (!compare.equals(ct.getId())) {
                    continue;
                }
                if (!ct.isNeedInput() && StringUtils.isNotBlank(ct.getClassName())) {
                    compareType = ct;
                    break;
                }
            }
        }

        if (compareType == null) {
            compareType = filterField.getCompareType(filterField.getDefaultCompareTypeId());
        }
        if (compareType == null) {
            compareType = filterField.getCompareTypes().get(0);
        }
        return compareType;
    }

    private FilterRow appendFilterRow(Map<String, List<Object>> fMap, FilterField filterField, List<String> value,
            CompareType compareType) {
        // A missing key or a null first element gives empty brackets and logic "0"; only the first
        // list element is read.
        final String left = fMap.get(LEFT) == null ? "" : (fMap.get(LEFT).get(0) == null ? "" : fMap.get(LEFT).get(0).toString());
        final String right = fMap.get(RIGHT) == null ? "" : (fMap.get(RIGHT).get(0) == null ? "" : fMap.get(RIGHT).get(0).toString());
        final String logic = fMap.get(LOGIC) == null ? "0" : (fMap.get(LOGIC).get(0) == null ? "0" : fMap.get(LOGIC).get(0).toString());
        final FilterRow filterRow = new FilterRow(filterField.getMainType(), filterObject, filterField, left, // 左括号
                compareType, value, // 比较类型，值
                right, // 右括号
                getFiledLogic(logic));
        filterRow.setNeedParse(this.isNeedParse);
        // The row is added to the FilterObject as well as returned, so the bracket changes
        // setSchemeSetting later makes on the returned rows reach the rows the FilterObject builds
        // from.
        filterObject.getFilterRows().add(filterRow);
        return filterRow;
    }

    List<Long> selectedMainOrgIds = new ArrayList<>();
    /**
     * Ensures initFlexField expands flex properties only once per builder.
     */
    private boolean hasInitFlexField;

    @SdkInternal
    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    @Deprecated
    @SdkInternal
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }

    private FilterRow parseSchemeSettingRow(Map<String, List<Object>> fMap, MainOrgProp mainOrgProp,
            BillStatusProp billStatusProp, boolean isList) {

        // Expects a FieldName entry; maps built by buildFieldRow always carry one.
        final String fieldName = fMap.get("FieldName").get(0).toString();
        FilterField filterField = getFilterField(filterObject, fieldName);
        // A field unknown to the FilterObject drops the row quietly, unlike buildFieldRow, which
        // throws for unknown fields.
        if (filterField == null) {
            return null;
        }
        if (fMap.get("Compare") == null) {
            // When no Compare entry is present, the literal id "59" is written into the caller's
            // map before the lookup, so the map keeps that entry afterwards.
            fMap.put("Compare", Collections.singletonList("59"));
        }
        CompareType compareType = getCompareType(fieldName, filterField, fMap.get("Compare").get(0).toString(),
                fieldCompareTypeMap);
        List<Object> value = fMap.get("Value");
        // An "Id" entry is preferred; a lowercase "id" entry is used only when "Id" is absent.
        List<Object> id = fMap.get("Id");
        if (id == null) {
            id = fMap.get("id");
        }
        if (id != null) {
            // 是否为基础资料等于
            if ("=".equals(compareType.getOperate()) || "<>".equals(compareType.getOperate())
                    || "IN".equals(compareType.getOperate()) || "Not IN".equals(compareType.getOperate())
                    || "NOT IN".equals(compareType.getOperate())) {
                String preFieldName = filterField.getFieldName();
                filterField = filterField.convertToId();
                convertFieldsMap.put(filterField.getFieldName(), preFieldName);
                value = id;
            }
            // 为空，不为空，则转换为基础资料id
        } else if (isList && filterField.getSrcFieldProp() instanceof IBasedataField && ("number"
                .equals(filterField.getFieldProp().getName()) || "name".equals(
                filterField.getFieldProp().getName())) && ("ISNULL".equals(compareType.getValue()) || "ISNOTNULL"
                .equals(compareType.getValue()))) {
                String preFieldName = filterField.getFieldName();
                filterField = filterField.convertToId();
                convertFieldsMap.put(filterField.getFieldName(), preFieldName);
                value = id;
            }

        final List<String> valueList = FilterUtil.getValidValues(value);

        // In list mode any main-organization row marks the filter as unlimited, even when it
        // carries values.
        final boolean isContainMainOrg = parseMainOrgFilter(mainOrgProp, filterField, valueList);
        if (isContainMainOrg && isList) {
            isMainOrgNoLimit = true;
        }
        // The bill-status and enable flags are set before the empty-value checks below, so a row
        // that is then dropped still sets them.
        if (billStatusProp != null && StringUtils.isNotBlank(filterField.getSrcFieldProp()) && filterField
                .getSrcFieldProp().getName().equals(billStatusProp.getName())) {
            isContainBillStatus = true;
        }

        // 单据类型使用 enable 字段判断是否包含使用状态
        if (dataType instanceof BillEntityType && StringUtils.isNotBlank(filterField.getSrcFieldProp()) && "enable"
                .equalsIgnoreCase(filterField.getSrcFieldProp().getName())) {
            isContainUsedStatus = true;
        }

        // A compare type that needs input but has no valid values drops the row.
        if (compareType.isNeedInput() && valueList.isEmpty()) {
            return null;
        }
        // A between compare needs exactly two values; for example, one value or three values drop
        // the row.
        if (compareType.isBetween() && (valueList.size() != 2)) {
            return null;
        }
        return appendFilterRow(fMap, filterField, valueList, compareType);
    }

    private boolean parseMainOrgFilter(MainOrgProp mainOrgProp, FilterField filterField, List<String> valueList) {
        // Permission control decides the matching field: when the function is controlled and a
        // dimension field key is set and is not the literal "null", that field counts as the
        // organization; otherwise the bill's main-organization property does.
        final String dimFldKey = dataType.getPermissionControlType().getDataDimensionField();
        boolean isControlFuction =
                dataType.getPermissionControlType().isControlFunction(); // 是否应用权限管控
        final boolean isUseDimField =
                isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey); // 是否使用维度字段控制
        if (!isUseDimField) { // 基于主组织控制
            final boolean isContainMainOrg =
                    mainOrgProp != null && filterField.getSrcFieldProp().getName().equals(mainOrgProp.getName());
            if (isContainMainOrg) {
                this.isContainMainOrg = true;
                // An empty value list means the organization is not restricted by this row.
                if (valueList.isEmpty()) {
                    isMainOrgNoLimit = true;
                }
                return true;
            }
        } else { // 使用维度字段方式管控
            if (filterField.getSrcFieldProp().getName().equals(dimFldKey)) {
                isContainMainOrg = true;
                if (valueList.isEmpty()) {
                    isMainOrgNoLimit = true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化FilterField
     *
     * @param filterBuilderParameter 构造参数 FilterBuilderParameter
     */
    private void initFilterField(final FilterBuilderParameter filterBuilderParameter) {
        final List<SimpleFilterRow> filterRows = filterCondition.getFilterRow();
        // Flex fields are expanded only when the condition has rows, so that flex-expanded keys
        // are known before the loop checks them.
        if (!filterRows.isEmpty()) {
            initFlexField();
        }

        for (final SimpleFilterRow row : filterRows) {
            FilterField filterField = filterObject.getAllFilterFields().get(row.getFieldName());
            if (filterField == null) {
                // Falls back to creating the field from the entity type; if that also gives null,
                // the id switch below is skipped and buildFieldRow looks the field up again and
                // throws if it still cannot be found.
                filterField = FilterField.create(filterBuilderParameter.getDataType(), row.getFieldName());
            }
            List<Object> values = filterValueSetter.getFieldValue(row);

            // Basedata primary-key fields take their ids from the value setter when the parameter
            // asks for it, and flex-expanded fields always do.
            if (filterField != null
                    && (filterBuilderParameter.isNeedParseBaseDataIds() || flexExpandKeys.contains(filterField.getFieldName()))
                    && filterField.getLatestParent() instanceof IBasedataField
                    && filterField.getFieldProp() instanceof PKFieldProp) {
                values = filterValueSetter.getBaseDataFieldIds(row);
            }
            final Map<String, List<Object>> fMap = buildFieldRow(row.getFieldName(), String.valueOf(row.getCompareType()),
                    row.getLeftBracket(), row.getRightBracket(), values, row.getLogic(), row.getEntityNumber());
            // A null map means a blank field name, a blank compare id, or a required value that is
            // missing; the row is skipped.
            if (fMap != null) {
                fieldList.add(fMap);
            }
        }
    }

    /**
     * 根据过滤设置生成过滤行
     *
     * @param filterList 过滤设置
     * @param isList     是否列表
     */
    @SdkInternal
    public final void setSchemeSetting(List<Map<String, List<Object>>> filterList, boolean isList) {
        // Delegates with no extra AND rows.
        setSchemeSetting(filterList, isList, null);
    }

    @SdkInternal
    public final void setSchemeSetting(List<Map<String, List<Object>>> filterList, boolean isList,
            List<Map<String, List<Object>>> andFilterList) {
        // Every call rebuilds the rows from scratch, clearing them even when the lists are empty,
        // so a caller must pass all rows it wants kept, not only new ones.
        this.filterObject.getFilterRows().clear();
        if (filterList == null || filterList.isEmpty()) {
            if (andFilterList == null || andFilterList.isEmpty()) {
                return;
            }
        }
        // Flex fields are expanded before parsing so rows naming expanded keys resolve through the
        // FilterObject.
        initFlexField();
        MainOrgProp mainOrgProp = null;
        BillStatusProp billStatusProp = null;
        // Main-organization and bill-status properties are looked up only for bill entities;
        // otherwise both stay null and those checks never match.
        if (dataType instanceof BillEntityType) {
            final BillEntityType billEntityType = (BillEntityType) dataType;
            mainOrgProp = billEntityType.getMainOrgProperty();
            if (StringUtils.isNotBlank(billEntityType.getBillStatus())) {
                billStatusProp = (BillStatusProp) billEntityType
                        .findProperty(billEntityType.getBillStatus());
            }
        }
        List<FilterRow> filterRows;
        if (filterList == null || filterList.isEmpty()) {
            filterRows = new ArrayList<>(0);
        } else {
            filterRows = new ArrayList<>(filterList.size());
            for (Map<String, List<Object>> fMap : filterList) {
                FilterRow row = parseSchemeSettingRow(fMap, mainOrgProp, billStatusProp, isList);
                if (row != null) {
                    filterRows.add(row);
                }
            }
        }
        List<FilterRow> andFilterRows;
        if (andFilterList == null || andFilterList.isEmpty()) {
            andFilterRows = new ArrayList<>(0);
        } else {
            andFilterRows = new ArrayList<>(andFilterList.size());
            for (Map<String, List<Object>> fMap : andFilterList) {
                FilterRow row = parseSchemeSettingRow(fMap, mainOrgProp, billStatusProp, isList);
                if (row != null) {
                    andFilterRows.add(row);
                }
            }
        }

        int len = filterRows.size();
        // With two or more surviving main rows and at least one AND row, the main rows are wrapped
        // so they form one group before the added rows; for example, rows A and B with empty
        // brackets become "(A" and "B)". A single main row needs no wrapping.
        if (len > 1 && (!andFilterRows.isEmpty())) {
            for (int i = 0; i < len; i++) {
                FilterRow row = filterRows.get(i);
                if (row != null) {
                    if (i == 0) {
                        row.setLeftBracket("(" + row.getLeftBracket());
                    } else if (i == len - 1) {
                        row.setRightBracket(row.getRightBracket() + ")");
                    }

                }
            }
        }
    }

    @SdkInternal
    public static List<FilterRow> convertIsNullFilterRow(FilterRow row, FilterObject filterObject,
            FilterField filterField) {
        List<FilterRow> list = new ArrayList<>();
        // Only an ISNULL compare that needs no input on a field whose source is a BasedataProp is
        // converted; every other case returns an empty list.
        if (!row.getCompareType().isNeedInput() && "ISNULL"
                .equalsIgnoreCase(row.getCompareType().getValue())) {
            if (filterField.getSrcFieldProp() instanceof BasedataProp) {
                // 基础资料 某某名称 为空 转为 某某 = '0'
                CompareType compareType = null;
                // Takes the first "=" compare type of the field that is not itself ISNULL; if
                // there is none, an empty list is returned.
                for (CompareType compareType1 : filterField.getCompareTypes()) {
                    if ("=".equals(compareType1.getOperate()) && !"ISNULL"
                            .equals(compareType1.getValue())) {
                        compareType = compareType1;
                        break;
                    }
                }
                if (compareType == null) {
                    return list;
                }
                List<String> valueList = new ArrayList<>();
                valueList.add("0");
                // The new field is built on the basedata property itself rather than its
                // sub-field, and the original row's brackets and logic are carried over.
                FilterField filterFieldId = new FilterField(filterField.getMainType(), filterField.getSrcFieldProp(),
                        null, null, null);
                list.add(new FilterRow(filterFieldId.getMainType(), filterObject, filterFieldId, row.getLeftBracket(),
                        compareType, // 比较类型
                        valueList, // 值
                        row.getRightBracket(), row.getLogic()));
                return list;
            }
        }
        return list;
    }

    /**
     * 根据实体获取FilterField
     *
     * @param dataType  实体对象
     * @param fieldName 字段名
     * @return FilterField
     */
    public static FilterField getFilterField(MainEntityType dataType, String fieldName) {
        // Creates a new field from the entity type without registering it in any FilterObject.
        return FilterField.create(dataType, fieldName);
    }

    /**
     * 增加过滤字段,字段默认为过滤类型，左括号，右括号,字段值，逻辑：默认AND。
     *
     * @param fieldName 字段名
     * @param compare   compareTypeId
     * @param left      左括号
     * @param right     右括号
     * @param value     字段值
     * @param logic     逻辑运算
     */
    public void addFilterField(String fieldName, String compare, String left, String right, List<Object> value,
            String logic) {
        // Passes no entity number, so an unregistered field is resolved against this builder's
        // entity type.
        addFilterField(fieldName, compare, left, right, value, logic, null);
    }

    public void addFilterField(String fieldName, String compare, String left, String right, List<Object> value,
            String logic, String entityNumber) {
        final Map<String, List<Object>> fMap = buildFieldRow(fieldName, compare, left, right, value, logic, entityNumber);
        // Rows rejected by buildFieldRow are ignored without notice.
        if (fMap == null) {
            return;
        }
        // After the scheme has been applied, new rows go to addedFieldList. buildFilter appends
        // these added rows after the rows parsed from fieldList.
        if (this.hasSetSchemeSetting) {
            this.addedFieldList.add(fMap);
        } else {
            this.fieldList.add(fMap);
        }
    }

    /**
     * Returns null for entities that are not bills.
     */
    private MainOrgProp getMainOrgProp() {
        MainOrgProp mainOrgProp = null;
        if (dataType instanceof BillEntityType) {
            final BillEntityType billEntityType = (BillEntityType) dataType;
            mainOrgProp = billEntityType.getMainOrgProperty();
        }
        return mainOrgProp;
    }

    private Map<String, List<Object>> buildFieldRow(String fieldName, String compare, String left, String right,
            List<Object> value, String logic, String entityNumber) {

        Map<String, List<Object>> fMap = new HashMap<>();
        List<Object> fieldNameList = new ArrayList<>();
        List<Object> leftList = new ArrayList<>();
        List<Object> rightList = new ArrayList<>();
        List<Object> logicList = new ArrayList<>();
        List<Object> compareList = new ArrayList<>();

        // A blank field name or compare id yields null, so the caller skips the row.
        if (StringUtils.isBlank(fieldName) || StringUtils.isBlank(compare)) {
            return null;
        }
        List<Object> newValueList = null;
        FilterField filterField = getFilterField(filterObject, fieldName);
        if (filterField == null) {
            // An unregistered field is looked up in the entity named by entityNumber, cached in
            // cachedDataTypes, or in this builder's entity type when no number is given.
            MainEntityType fieldEntityType = dataType;
            if (StringUtils.isNotEmpty(entityNumber)) {
                if (cachedDataTypes.get(entityNumber) == null) {
                    fieldEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                    cachedDataTypes.put(entityNumber, fieldEntityType);
                } else {
                    fieldEntityType = cachedDataTypes.get(entityNumber);
                }
            }
            filterField = getFilterField(fieldEntityType, fieldName);
            if (filterField == null) {
                KDBizException ex = new KDBizException(BosErrorCode.fieldNotExist,
                        new Object[] { dataType.getName(), String.format(ResManager.loadKDString("%1$s，错误代码: %2$s",
                                "FilterBuilder_1", BOS_ENTITY_METADATA, new Object[0]), fieldName, "FIELDNOTEXISTS000001")
                });
                Map<String, Object> tags = new HashMap<String, Object>(8);
                tags.put("left", left);
                tags.put("entityNumber", entityNumber);
                tags.put("fieldName", fieldName);
                tags.put("compare", compare);
                tags.put("right", right);
                tags.put("value", value);
                tags.put("logic", logic);
                tags.put("mainEntityType", fieldEntityType);
                // The tracer records the exception with the row's inputs as tags; the throw after
                // it makes sure the exception still reaches the caller.
                EntityTracer.throwException(this.getClass().getSimpleName(), "buildFieldRow", null, ex, tags);
                throw ex;
            }
            // The newly found field is registered, and its compare type list is replaced in place
            // with the normalized list, so later lookups on this FilterObject see the normalized
            // types.
            filterObject.addField(filterField);
            List<CompareType> compareTypes = EntityTypeUtil.setCompareTypes(filterField.getCompareTypes(),
                    this.filterValueSetter instanceof DefaultFilterValueSetter);
            filterField.getCompareTypes().clear();
            filterField.getCompareTypes().addAll(compareTypes);
        }
        newValueList = FilterUtil.getValidValues(value);

        final CompareType compareType = filterField.getCompareType(compare);
        // A compare type that needs input with no valid values turns the map into null, but the
        // main-organization check below still runs. Such an empty main-organization row therefore
        // sets both flags even though the row itself is dropped. An unknown compare id keeps the
        // row.
        if (compareType != null && compareType.isNeedInput()) {
            if (newValueList.isEmpty()) {
                fMap = null;
            }
        }
        final MainOrgProp mainOrgProp = getMainOrgProp();
        final String dimFldKey = dataType.getPermissionControlType().getDataDimensionField();
        final boolean isControlFuction =
                dataType.getPermissionControlType().isControlFunction(); // 是否应用权限管控
        final boolean isUseDimField =
                isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey); // 是否使用维度字段控制
        if (!isUseDimField) { // 基于主组织控制
            // Same organization rule as parseMainOrgFilter; here a dropped row, meaning no values,
            // stands for no limit.
            if (mainOrgProp != null && filterField.getSrcFieldKey().equals(mainOrgProp.getName())) {
                isContainMainOrg = true;
                if (fMap == null) {
                    isMainOrgNoLimit = true;
                }
            }

        } else { // 使用维度字段方式管控
            if (filterField.getSrcFieldProp().getName().equals(dimFldKey)) {
                isContainMainOrg = true;
                if (fMap == null) {
                    isMainOrgNoLimit = true;
                }
            }
        }

        // Value keeps every valid value, while the other keys hold exactly one element each.
        if (fMap != null) {
            fieldNameList.add(fieldName);
            leftList.add(left);
            rightList.add(right);
            logicList.add(logic);
            compareList.add(compare);
            fMap.put("FieldName", fieldNameList);
            fMap.put("Value", newValueList);
            fMap.put("Compare", compareList);
            fMap.put("Left", leftList);
            fMap.put("Right", rightList);
            fMap.put("Logic", logicList);
        }
        return fMap;

    }

    public void buildFilter(){
        // Builds with returnSql set to true.
        buildFilter(true);
    }

    /**
     * 生成过滤查询条件
     */
    public void buildFilter(boolean returnSql) {
        EntityTraceSpan span = null;

        try {
            span = EntityTracer.create("FilterBuilder", "buildFilter");
            // Rows given through addFilterField before the parameter-object constructor ran are in
            // fieldList and are parsed here once. When that constructor already parsed fieldList,
            // it is parsed again together with the rows added afterwards, kept in addedFieldList,
            // which are appended after the scheme rows. setSchemeSetting
            // clears the filter rows first, so the two branches cannot be combined without losing
            // rows.
            if (!this.fieldList.isEmpty() && !this.hasSetSchemeSetting) {
                // Both branches parse fieldList again on each call, and addedFieldList is not
                // cleared. Repeated buildFilter calls therefore rebuild the same rows rather than
                // duplicating them. When neither branch runs, the rows parsed in the constructor
                // are used as they are.
                setSchemeSetting(fieldList, false);
            }
            if (!this.addedFieldList.isEmpty() && this.hasSetSchemeSetting) {
                setSchemeSetting(fieldList, false, addedFieldList);
            }
            filterObject.setUserService(userService);
            filterObject.buildFilter(returnSql);
            this.qFilter = filterObject.getFilterResult().getQFilter();
            // The filter group holds the condition string at index 0 and its description at index
            // 1.
            this.filterString = filterObject.getFilterResult().getFilterGroup()[0];
            this.filterStringDesc = filterObject.getFilterResult().getFilterGroup()[1];
            this.qFilters = filterObject.getFilterResult().getQFilters();
        } catch (RuntimeException e) {
            // The rows and entity are attached to the trace span before the exception is rethrown;
            // if creating the span failed, the exception is rethrown without tags.
            if (span != null) {
                span.addLocaleTag("filterRows", filterObject.getFilterRows());
                span.addLocaleTag("mainEntityType", dataType);
                span.throwException(e);
            }
            throw e;
        } finally {
            if (span != null) {
                span.close();
            }
        }

    }

    /**
     * Names of fields produced by flex expansion; initFilterField uses them to fetch basedata ids
     * for those fields.
     */
    private List<String> flexExpandKeys = new ArrayList<>(10);

    private void initFlexField() {
        if (hasInitFlexField){
            return;
        }
        // Names that do not resolve to a FlexProp on the entity are skipped without notice.
        for (String flexField : flexFields) {
            IDataEntityProperty prop = dataType.findProperty(flexField);
            if (prop instanceof FlexProp) {
                CreateExtendFilterFieldsResult result = ((FlexProp) prop).createExtendFilterFields(dataType);
                flexPropExtendResultMap.put(flexField, result);
                filterObject.addFields(result.getFilterFields());
                for (FilterField filterField :result.getFilterFields()){
                    flexExpandKeys.add(filterField.getFieldName());
                }

            }
        }
        // Set even when nothing was expanded, so flex fields added afterwards are never expanded
        // by this builder.
        hasInitFlexField = true;
    }

    /**
     * 生成过滤条件脚本
     *
     * @return 过滤条件
     */
    public String[] buildFilterScript() {
        EntityTraceSpan span = null;

        try {
            span = EntityTracer.create("FilterBuilder", "buildFilterScript");
            filterObject.setUserService(userService);
            // Uses only the rows the FilterObject already holds; fieldList and addedFieldList are
            // not parsed here, so rows added through addFilterField appear only after a parse, for
            // example by buildFilter or the parameter-object constructor.
            return this.filterObject.buildFilterScript();
        } catch (RuntimeException e) {
            if (span != null) {
                span.addLocaleTag("filterRows", filterObject.getFilterRows());
                span.addLocaleTag("mainEntityType", dataType);
                span.throwException(e);
            }
            throw e;
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    @SdkInternal
    @Deprecated
    public static CompareType getCustomCompareType(String fieldName, CompareType compareType, String compare,
            IDataEntityProperty fieldProp, Map<String, List<CompareType>> fieldCompareTypeMap) {
        // Unlike getCompareType, the custom map is checked even when a compare type is already
        // given, so a custom entry with the same id replaces it; with no match, the given type is
        // returned unchanged.
        if (fieldProp instanceof FieldProp) {
            List<CompareType> ctList = fieldCompareTypeMap.get(fieldName);
            if (ctList != null) {
                for (final CompareType ct : ctList) {
                    if (ct.getId().equals(compare)) {
                        return ct;
                    }
                }
            }
        }
        return compareType;
    }
}
