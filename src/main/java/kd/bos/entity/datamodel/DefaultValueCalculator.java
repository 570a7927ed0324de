/*
 * Turns a field's configured default into the value the field should hold. getValue takes a legacy
 * default: a non-string is returned as is, while a string may be one of four variable tokens, a
 * date text (run as an Excel-style formula when it does not parse), or a number looked up in
 * assistant, item-class or basedata entities. getValue2 dispatches on a FieldDefValue's kind:
 * constant, variable, function, formula or reference. Both entry points store the property in
 * fieldProp, and getValue2 also stores model and dataEntity; the helpers read these for row
 * values, filters and casts. Each basedata lookup is an ORM query that returns a primary key, or
 * null when nothing matches.
 */
package kd.bos.entity.datamodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BasedataQFilterBuilder;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.ExprParser;
import kd.bos.formula.excel.MapExecuteContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;
import kd.bos.utils.DbTypeConverter;

public class DefaultValueCalculator {
    private static final Log log = LogFactory.getLog(DefaultValueCalculator.class);
    /**
     * Row context, set by the three-argument constructor or by getValue2. Formulas with variables
     * and item-class defaults yield null while it or dataEntity is null.
     */
    protected IDataModel model;
    protected DynamicObject dataEntity;
    /**
     * Property whose default is being resolved. It is overwritten on each getValue or getValue2
     * call and read by getVariableValue, getFuncValue and getBasedata2, so those helpers depend on
     * the most recent call.
     */
    protected IDataEntityProperty fieldProp;
    /**
     * Passed to the type property's applyDefaultValue in getItemClass. Only the three-argument
     * constructor sets it; otherwise it stays 0.
     */
    int rowIndex;

    /**
     * Leaves model and dataEntity null, so item-class defaults resolve to null until getValue2
     * supplies a row.
     */
    public DefaultValueCalculator() {
    }

    public DefaultValueCalculator(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        this.model = model;
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
    }

    /**
     * 获取默认值
     *
     * @param defVal   字段缺省值对象。一般来说是字段值类型对应的类型对象。但也可能是String类型，为多语的key，或变量。需要在这个函数里转化。
     */
    public Object getValue(IDataEntityProperty property, Object defVal) {
        // Stored first because getVariableValue reads it for #CurrentDatetime#.
        this.fieldProp = property;
        Object ret = defVal;
        // Only strings are interpreted; any other default, including null, is returned unchanged.
        if (defVal instanceof String) {
            // #CurrentDateSysTZ# is not among these cases, so getValue treats it like any other
            // string for the property type.
            switch ((String) defVal) {
                case "#CurrentDate#":
                case "#CurrentDatetime#":
                case "#CurrentUser#":
                case "#CurrentOrg#":
                    ret = getVariableValue((String) defVal);
                    break;
                default:
                    //是日期
                    if (property instanceof DateTimeProp) {
                        // A blank string is returned as is instead of being parsed.
                        if (StringUtils.isNotBlank(defVal)) {
                            try {
                                // Date-only fields parse "yyyy-MM-dd" and other date-time fields
                                // parse "yyyy-MM-dd HH:mm:ss", both in the system time zone.
                                if (property instanceof DateProp) {
                                    ret = InteTimeZone.getSysTimeZone().parse((String) defVal, new SimpleDateFormat("yyyy-MM-dd"));
                                } else {
                                    ret = InteTimeZone.getSysTimeZone().parse((String) defVal, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                                }
                            } catch (ParseException e) {
                                //无法识别日期格式，是个公式
                                //尝试解析公式
                                Expr expr = ExprParser.parse((String) defVal);
                                // The context is empty, so the formula can reference no row fields
                                // here; exceptions from parse or execute reach the caller, unlike
                                // in getFormulaValue.
                                MapExecuteContext context = new MapExecuteContext();
                                ret = expr.execute(context);
                            }
                        }
                    } else if (property instanceof AssistantProp) {
                        // The number is matched only within the assistant type's group.
                        ret = getAssistantData((AssistantProp) property, defVal);
                    } else if (property instanceof ItemClassProp) {
                        // The target entity comes from the row's item-class type field, not from
                        // the property itself.
                        ret = getItemClass((ItemClassProp) property, defVal);
                    } else if (property instanceof BasedataProp) {
                        // Looks up the number only, with no permission, enable or approval
                        // filters.
                        ret = getBasedata(((BasedataProp) property).getBaseEntityId(), defVal);
                    }
            }
        }
        // For other property types the original string is returned; a lookup that finds nothing
        // gives null.
        return ret;
    }

    /**
     * Overwrites model and dataEntity with the arguments, even when they are null, so later helper
     * calls on this instance see this row.
     */
    public Object getValue2(IDataModel model, DynamicObject dataEntity, IDataEntityProperty property, FieldDefValue defValue2) {
        this.model = model;
        this.dataEntity = dataEntity;
        this.fieldProp = property;
        // The fields are already assigned when a null definition returns null.
        if (defValue2 == null) return null;
        Object value = null;

        switch (defValue2.getDefValueType()) {
            case Const:
                value = defValue2.getConstValue();
                break;
            case Variable:
                value = this.getVariableValue(defValue2.getVarName());
                break;
            case Function:
                value = this.getFuncValue(defValue2.getFuncName(), defValue2.getFuncParameter());
                break;
            case Formula:
                value = this.getFormulaValue(defValue2.getFormula());
                break;
            // For references, funcName carries the variable token and funcParameter carries the
            // key of the row field to read.
            case Reference:
                value = this.getReferenceValue(dataEntity, defValue2.getFuncName(), defValue2.getFuncParameter());
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Unknown names, including ones not wrapped in #, give null. The user and org ids come from
     * the current request context.
     */
    protected Object getVariableValue(String varName) {
        Object value = null;

        switch (varName) {
            case "#CurrentDate#":
                value = CurrentDateTimeService.getCurrentDate();
                break;
            case "#CurrentDatetime#":
                value = CurrentDateTimeService.getCurrentDatetime(this.fieldProp);
                break;
            case "#CurrentDateSysTZ#":// 系统时区的当天日期
                value = CurrentDateTimeService.getCurrentDateSysTZ();
                break;
            case "#CurrentUser#":
                value = RequestContext.getOrCreate().getUserId();
                break;
            case "#CurrentOrg#":
                value = RequestContext.getOrCreate().getOrgId();
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Both the name and the parameter must be non-blank. Precondition: fieldProp must be a
     * BasedataProp for getBasedata and an AssistantProp for getAssistant, because of the casts
     * below.
     */
    protected Object getFuncValue(String funcName, String funcParameter) {
        Object value = null;

        if (StringUtils.isBlank(funcName) || StringUtils.isBlank(funcParameter)) return value;

        switch (funcName) {
            case "getBasedata":
                value = getBasedata2(((BasedataProp) this.fieldProp).getBaseEntityId(), funcParameter);
                break;
            case "getAssistant":
                value = getAssistantData((AssistantProp) this.fieldProp, funcParameter);
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Each variable the formula names is read from the current row through a RowDataModel scoped
     * to the field's parent entity, then the parsed expression runs against those values. A
     * formula without variables needs no model. Any error is logged and null is returned.
     */
    protected Object getFormulaValue(String formula) {
        Object value = null;
        if (StringUtils.isBlank(formula)) return value;

        try {
            MapExecuteContext context = new MapExecuteContext();
            String[] vars = FormulaEngine.extractVariables(formula);
            if (vars != null && vars.length > 0) {
                // Row context is required only once the formula references variables.
                if (this.model == null || this.dataEntity == null) return value;
                RowDataModel rowDataModel = new RowDataModel(this.fieldProp.getParent().getName(), this.model);
                rowDataModel.setRowContext(this.dataEntity);

                for (String var : vars) {
                    context.putValue(var, rowDataModel.getValue(var));
                }
            }
            Expr expr = ExprParser.parse(formula);
            value = expr.execute(context);
        } catch (Throwable exp) {
            if (log.isErrorEnabled()) {
                log.error(exp);
            }
        }
        return value;
    }

    /**
     * Returns the primary key of the first row whose number, or master number, equals the value. A
     * blank entity key or value gives null.
     */
    protected Object getBasedata(String baseEntityKey, Object basedata) {
        Object ret = null;
        if (StringUtils.isNotBlank(baseEntityKey) && StringUtils.isNotBlank(basedata)) {
            // 通过常规方法找出这个主数据
            BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityKey);
            ORM orm = ORM.create();
            QFilter filter = buildBasedataNumberFilter(entityType, basedata);
            // try-with-resources closes the DataSet even when reading a row fails.
            try (DataSet ds = orm.queryDataSet(entityType.getPrimaryKey().getName(), entityType.getName(),
                    entityType.getPrimaryKey().getName(), new QFilter[]{filter})) {
                if (ds.hasNext()) {
                    Row data = ds.next();
                    ret = data.get(entityType.getPrimaryKey().getName());
                }
            }
        }

        return ret;
    }

    /**
     * 按id或编码取基础资料默认值
     */
    protected Object getBasedata2(String baseEntityKey, Object basedata) {
        Object ret = null;
        Object id = null;
        Object number = null;
        // The parameter must be a JSON object string; its "id" and "number" entries are each
        // optional and become null when absent.
        Map<String, Object> basedataMap = (Map<String, Object>) SerializationUtils.fromJsonString((String) basedata, Map.class);
        id = basedataMap.get("id");
        number = basedataMap.get("number");

        // 库内基础资料业务过滤规则
        List<QFilter> filters = new ArrayList<QFilter>(3);

        try (EntityTraceSpan span = EntityTracer.create("DefaultValueCalculator", "getBasedata2")) {
            if (StringUtils.isNotBlank(baseEntityKey) && StringUtils.isNotBlank(basedata)) {
                if (span.isRealtime()) {
                    span.addTag("baseEntityKey", baseEntityKey);
                    span.addLocaleTag("basedata", basedata);
                }
                // 通过常规方法找出这个主数据
                BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityKey);
                int dbType = entityType.getPrimaryKey().getDbType();

                // Converted to the primary key's database type, so that the query value and the
                // equals check in the loop below compare like types.
                id = DbTypeConverter.safeConvert(dbType, id);
                ORM orm = ORM.create();
                QFilter pkIdFilter = new QFilter(entityType.getPrimaryKey().getName(), "=", id);
                QFilter numberFilter = buildBasedataNumberFilter(entityType, number);

                // A row matches when either its id or its number matches.
                QFilter idOrNumberFilter = pkIdFilter.or(numberFilter);
                filters.add(idOrNumberFilter);

                // Assistant fields are also restricted to their type's group, with the type id
                // converted to the group column's database type.
                if (fieldProp instanceof AssistantProp) {
                    DynamicProperty prop = entityType.getProperty("group");
                    if (prop instanceof GroupProp) {
                        dbType = ((GroupProp) prop).getDbType();
                        Object typeId = ((AssistantProp) this.fieldProp).getAsstTypeId();
                        QFilter typeFilter = new QFilter("group", "=", DbTypeConverter.safeConvert(dbType, typeId));
                        filters.add(typeFilter);
                    }
                }

                // Permission and data-rule filters are added only when a model carries a non-blank
                // CUR_APP_ID; otherwise only the id/number, group, enable and approval filters
                // apply.
                if (this.model != null) {
                    String appId = (String) this.model.getContextVariable("CUR_APP_ID");
                    if (!StringUtils.isBlank(appId)) {
                        //获取特殊数据权限过滤
                        QFilter specFilter = BasedataQFilterBuilder.getSpecialDataPermissionFilter(appId, entityType.getName(), "47150e89000000ac");
                        if (specFilter != null) {
                            filters.add(specFilter);
                        }

                        List<QFilter> coreFilters = BasedataQFilterBuilder.getBaseDataPropertyQFilters(model, entityType.getName(), (IBasedataField) this.fieldProp, appId, "47150e89000000ac");
                        if (coreFilters != null && !coreFilters.isEmpty()) {
                            filters.addAll(coreFilters);
                        }

                        //数据规则
                        Map<String, Object> customParam = (Map) this.model.getContextVariable("CUSTOM_PARAM");
                        if (customParam == null) {
                            customParam = new HashMap();
                        }

                        long userId = RequestContext.get().getCurrUserId();
                        ICorePermissionService permissionService = (ICorePermissionService) ServiceFactory.getService(ICorePermissionService.class);
                        Map<String, Object> customParams = new HashMap();
                        customParams.put("isLookUp", true);
                        customParams.putAll(customParam);
                        // The user's org data-permission filter is wrapped as a single-element
                        // list.
                        List<QFilter> dataRuleFilters = Collections.singletonList(permissionService.getDataPermWithOrg(userId, appId, entityType.getName(), customParams));
                        if (dataRuleFilters != null && !dataRuleFilters.isEmpty()) {
                            filters.addAll(dataRuleFilters);
                        }
                        // This is the form's entity, not the basedata entity, because the
                        // field-level data rule is keyed by form and field.
                        String entityTypeId = this.model.getDataEntityType().getName();
                        if (span.isRealtime()) {
                            span.addTag("appId", appId);
                            span.addTag("entityTypeId", entityTypeId);
                            span.addTag("basedataFieldKey", this.fieldProp.getName());
                            span.addTag("perItemId", "47150e89000000ac");
                            span.addLocaleTag("customParam", customParam);
                        }
                        QFilter dataRuleForBD = BasedataQFilterBuilder.getDataRuleForBdProp(appId, entityTypeId, this.fieldProp.getName(), "47150e89000000ac", customParam);
                        if (dataRuleForBD != null) {
                            if (span.isRealtime()) {
                                span.addLocaleTag("dataRuleForBD", dataRuleForBD);
                            }
                            filters.add(dataRuleForBD);
                        }
                    }
                }
                IDataEntityProperty enableProp = entityType.findProperty("enable");
                // The enabled-only filter needs all three: the field shows used data only, the
                // entity's "enable" is a status property, and that property has a column alias.
                if (((BasedataProp) this.fieldProp).isShowUsed() && enableProp instanceof BillStatusProp && StringUtils.isNotBlank(enableProp.getAlias())) {
                    filters.add(new QFilter("enable", "=", "1"));
                }
                QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(entityType);
                if (approvedQFilter != null) {
                    filters.add(approvedQFilter);
                }
                try (DataSet ds = orm.queryDataSet(entityType.getPrimaryKey().getName(), entityType.getName(),
                        entityType.getPrimaryKey().getName(), filters.toArray(new QFilter[0]))) {
                    // With no id, the first row wins. With an id, only the row whose key equals it
                    // returns early; otherwise ret keeps the last row's key. Example: id 100 and
                    // number "A01", where only row 200 has "A01", gives 200.
                    while (ds.hasNext()) {
                        Row data = ds.next();
                        ret = data.get(entityType.getPrimaryKey().getName());
                        if (id == null || id.equals(ret)) {
                            return ret;
                        }
                    }
                }
            }

            // Null when the entity key or the parameter is blank, or when no row passes the
            // filters.
            return ret;
        }

    }


    /**
     * 获取当前数据行的物料分类属性设置的分类类型, 返回对应的基础资料的值
     */
    protected Object getItemClass(ItemClassProp itemClassProp, Object defVal) {
        Object value = null;

        try {
            // Returns null without row context, because the type field is read from the row.
            if (this.model == null || this.dataEntity == null) return value;

            String typePropName = itemClassProp.getTypePropName();
            // The type property is found by name among the item-class property's sibling
            // properties.
            ItemClassTypeProp typeprop = (ItemClassTypeProp) itemClassProp.getParent().getProperties().get(typePropName);
            RowDataModel rowDataModel = new RowDataModel(itemClassProp.getParent().getName(), this.model);
            rowDataModel.setRowContext(this.dataEntity);
            Object type = rowDataModel.getValue(typePropName);

            String baseEntityId = null;
            // When the row's type is blank, the type property's default is first applied to the
            // row and then read back. If the type is still blank, getBasedata returns null.
            if (StringUtils.isBlank(type)) {
                if (typeprop != null) {
                    typeprop.applyDefaultValue(this.model, this.dataEntity, this.rowIndex);
                    baseEntityId = (String) rowDataModel.getValue(typePropName);
                }
            } else {
                baseEntityId = (String) type;
            }

            value = getBasedata(baseEntityId, defVal);
        } catch (Throwable t) {
            log.error(t);
        }

        return value;
    }

    /**
     * When the master id type is 2, the filter goes through the master property's number, e.g.
     * master prop "masterid" with number prop "number" gives "masterid.number = value". Otherwise
     * the entity's own number property is used.
     */
    private QFilter buildBasedataNumberFilter(BasedataEntityType bdType, Object number) {
        QFilter filter = null;
        // 按主档属性的编码过滤
        if (bdType.getMasteridType() == 2) {
            BasedataProp masterProp = (BasedataProp) bdType.findProperty(bdType.getMasteridPropName());
            filter = new QFilter(bdType.getMasteridPropName() + "." + masterProp.getNumberProp(), "=", number);
        } else {
            filter = new QFilter(bdType.getNumberProperty(), "=", number);
        }
        return filter;
    }

    /**
     * Finds the first row whose number equals the value within the field's assistant type group. A
     * blank entity key or number gives null.
     */
    private Object getAssistantData(AssistantProp assistantProp, Object number) {
        Object ret = null;
        String baseEntityKey = assistantProp.getBaseEntityId();
        if (StringUtils.isNotBlank(baseEntityKey) && StringUtils.isNotBlank(number)) {
            // 通过常规方法找出这个主数据
            BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityKey);
            Object typeId = assistantProp.getAsstTypeId();
            DynamicProperty group = entityType.getProperty("group");
            // The type id is converted only when the entity's group is a GroupProp; otherwise it
            // is used as stored.
            if (group instanceof GroupProp) {
                int dbType = ((GroupProp) group).getDbType();
                typeId = DbTypeConverter.safeConvert(dbType, typeId);
            }
            ORM orm = ORM.create();
            QFilter[] filters = new QFilter[2];
            filters[0] = new QFilter(entityType.getNumberProperty(), "=", number);
            filters[1] = new QFilter("group", "=", typeId);
            try (DataSet ds = orm.queryDataSet(entityType.getPrimaryKey().getName(), entityType.getName(),
                    entityType.getPrimaryKey().getName(), filters)) {
                if (ds.hasNext()) {
                    Row data = ds.next();
                    ret = data.get(entityType.getPrimaryKey().getName());
                }
            }
        }

        return ret;
    }

    /**
     * Reads the referenced field from the given row entity and passes it as the org value. Only
     * #CurrentDateOrgTZ# is handled; any other name, a null entity or blank arguments give null.
     */
    private Object getReferenceValue(DynamicObject dataEntity, String funcName, String funcFeild) {
        Object value = null;
        if (dataEntity == null || StringUtils.isBlank(funcName) || StringUtils.isBlank(funcFeild)) return value;

        Object refereValue = dataEntity.get(funcFeild);

        switch (funcName) {
            case "#CurrentDateOrgTZ#":
                // The second argument is always false here; the third is true for date-time
                // fields.
                value = CurrentDateTimeService.getCurrentDateOrgTZ(refereValue, false, this.fieldProp instanceof DateTimeProp);
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * 获取组织所在地时区当天时间
     *
     * @param orgValue                组织id值
     * @return 当天时间 Date
     */
    public static Date getCurrentDateOrgTZ(Object orgValue, boolean isDateTime, boolean isDateTimeProp) {
        // Forwards all three arguments unchanged.
        return CurrentDateTimeService.getCurrentDateOrgTZ(orgValue, isDateTime, isDateTimeProp);
    }

}
