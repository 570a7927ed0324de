/*
 * Describes a field that references organisation records from the bos_org base entity and adapts
 * filtering, default values and rules to organisations. Filter fields built by the base class are
 * given a merged list of org compare types. Core filters and F7 filters get an org-function filter
 * that is built once and then cached. When a record is created, applyDefaultValue takes a value
 * from the default-value service or from the main-org field and checks it against the org view or
 * org function through IOrgService; in single-mode licensing it can fall back to the root org.
 * getFieldRules adds a business rule keyed to this field that carries an update-org-delegate
 * action.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.filter.ColumnParam;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 企业管理组织属性
 */
@KSObject
@SdkPublic
public class OrgProp extends BasedataProp implements IFieldSeq {
	
	/**
	 * Number of the org relation type whose default carrying is controlled by a bill parameter;
	 * see isCarryOrgDefValue.
	 */
	private static final String ORGRELATIONITEM_TYPE_ORGUNIT2ADMIN = "orgunit2admin";
	/**
	 * Bill parameter property that is read to decide whether that relation type carries its
	 * default org.
	 */
	private static final String BOS_BILLPARAMETER_BOSCARRYADMINORG = "boscarryadminorg";

    /**
     * Sets the compare groups, the filter control type and the default single and multi compare
     * type IDs; resetOrgPropCompareId later copies these two defaults onto each org filter field.
     */
    public OrgProp() {
    	this.compareGroupID = "2,3,7";
    	this.filterControlType = "org";
    	this.defaultCompareTypeId = "110";
    	this.defaultMultiCompareTypeId = "111";
	}

    /**
     * Fixed base entity; getShowFormCustomParams also sends it as entityId.
     */
    @Override
    @KSMethod
    public String getBaseEntityId() {
        return "bos_org";
    }

    // 组织级别
    private String orgFunc;
    // 显示风格：缺省、左右、树、表格
    private int f7Style;
    // 组织关系：领导关系，财务关系
    private List<OrgRelationItem> orgRelation = new ArrayList<OrgRelationItem>();
    // 组织视图
    private OrgViewSchemeProp orgViewScheme;

    @KSMethod
    @SimplePropertyAttribute
    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    @KSMethod
    @SimplePropertyAttribute
    public int getF7Style() {
        return f7Style;
    }

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }


    /**
     * Returns the live list, not a copy; applyDefaultValue only looks at its first item.
     */
    @KSMethod
    @CollectionPropertyAttribute(collectionItemPropertyType = OrgRelationItem.class)
    public List<OrgRelationItem> getOrgRelation() {
        return orgRelation;
    }

    public void setOrgRelation(List<OrgRelationItem> orgRelation) {
        this.orgRelation = orgRelation;
    }

    @ComplexPropertyAttribute
    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }

    public void setOrgViewScheme(OrgViewSchemeProp orgViewScheme) {
        this.orgViewScheme = orgViewScheme;
    }

    private static final long serialVersionUID = 6885797733495127588L;
    /**
     * Filled lazily by getBizOrgFilter and then reused for the life of this property object.
     */
    private QFilter bizOrgFilter = null;

    /**
     * 获取业务单元过滤条件
     * 
     * @return 业务单元过滤条件
     */
    public QFilter getBizOrgFilter() {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // The filter is built on the first call made while an org function is set. A later
        // setOrgFunc does not rebuild it, and while no org function is set the result stays null.
        if (this.bizOrgFilter == null && this.getOrgFunc() != null) {
            bizOrgFilter = orgService.getBizOrgFilter(this.getOrgFunc());
        }
        return bizOrgFilter;
    }

    @Override
    @KSMethod
    public List<QFilter> buildCoreFilterByString(IDataModel model) {
        // Appends the org-function filter from getBizOrgFilter to the base core filters.
        List<QFilter> filters = super.buildCoreFilterByString(model);
        filters.add(getBizOrgFilter());
        return filters;
    }

	@Override
	public List<String> getPkPropCompareTypeIds() {
        // Compare types offered for the primary-key property: the four org-specific types (equal,
        // not equal, in, not in) plus is-null and is-not-null.
        return Stream.of(CompareTypeEnum.ORGEQUAL.getId(), CompareTypeEnum.ORGNOTEQUAL.getId(),CompareTypeEnum.ORGIN.getId(), CompareTypeEnum.ORGNOTIN.getId(),CompareTypeEnum.ISNULL.getId(),CompareTypeEnum.ISNOTNULL.getId()).collect(Collectors.toList());
	}
	
	@Override
	public List<String> getSearchCompareTypeIds() {
        // Search uses the same four org compare types, without the null checks.
        return Stream.of(CompareTypeEnum.ORGEQUAL.getId(), CompareTypeEnum.ORGNOTEQUAL.getId(),CompareTypeEnum.ORGIN.getId(), CompareTypeEnum.ORGNOTIN.getId()).collect(Collectors.toList());
	}
	
    @Override
    public void afterCreateFilterColumn(Map<String, Object> column, ColumnParam param) {
        // Base handling runs only when the parameter carries a filter field; otherwise the column
        // map is left unchanged.
        if (param.getFilterField() != null) {
            super.afterCreateFilterColumn(column, param);
        }
    }
    
    /**
     * 组织属性支持 7，2，3算符
     */
    @Override
    public List<FilterField> createFilterFields(MainEntityType mainType) {
        // Every field from the base class goes through resetOrgPropCompareId, which changes only
        // the fields that refer to an org property.
        List<FilterField> fields = super.createFilterFields(mainType);
        for(FilterField filterField : fields) {
            resetOrgPropCompareId(filterField);
        }
        
        return fields;
    }
    
    private void resetOrgPropCompareId(FilterField field) {
        // Applies to a field whose first reference property is an org property, or to a direct
        // field (no second reference) whose source is one.
        if (field.getRefProp1() instanceof OrgProp
                || (field.getRefProp2() == null && field.getSrcFieldProp() instanceof OrgProp)) {
            List<CompareType> compareTypes = FilterMetadata.get().getCompareTypes("7");
            List<CompareType> compareTypes1 = FilterMetadata.get().getCompareTypes("2,3");
            // Places the group 2,3 compare types after the fourth group 7 type, or at the end when
            // group 7 has four or fewer. Example: with six group 7 types, the merged list is the
            // first four, then all of group 2,3, then the last two.
            if(compareTypes.size() > 4) {
                compareTypes.addAll(4, compareTypes1);
            } else {
                compareTypes.addAll(compareTypes1);
            }
            // Unless the field itself is a text property, the compare types with IDs 58, 59, 60
            // and 211 stay in the list but are hidden.
            if (!(field.getFieldProp() instanceof TextProp)) {
            	for(CompareType compareType : compareTypes) {
            		if ("58".equals(compareType.getId())||"59".equals(compareType.getId())||"60".equals(compareType.getId())||"211".equals(compareType.getId())) {
						compareType.setVisible(false);
					}
            	}
            }
            // Replaces the base compare types and applies this property's default compare type IDs
            // from the constructor.
            field.setCompareTypes(compareTypes);
            field.setDefaultCompareTypeId(this.defaultCompareTypeId);
            field.setDefaultMultiCompareTypeId(this.defaultMultiCompareTypeId);
        }
    }
    
    @Override
    public FilterField createFilterField(MainEntityType mainType, String refPropKey) {
        // Single-field variant of createFilterFields, adjusted the same way.
        FilterField field = super.createFilterField(mainType, refPropKey);
        resetOrgPropCompareId(field);
        return field;
    }

    @KSMethod
    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        // The base default runs first; the value worked out below overwrites it only when a branch
        // calls setFieldValue.
        super.applyDefaultValue(model, dataEntity, rowIndex);
        Object defOrgValue = null;
        List<OrgRelationItem> lstRelation = this.getOrgRelation();
        // Only the first relation item decides whether the default is carried. If
        // isCarryOrgDefValue says no, the method returns at once and also skips the main-org and
        // root-org fallbacks.
        if (lstRelation != null && lstRelation.size() > 0) {
            	if(!isCarryOrgDefValue(lstRelation.get(0),model.getDataEntityType().getName())){
            		return;
            	}
                // The default-value service is optional on the model; without it the value stays
                // null and the main-org fallback is tried.
                IDefValueProvider defValueProvider = (IDefValueProvider) model.getService(IDefValueProvider.class);
                if(defValueProvider != null) {
                    ChangeData change = new ChangeData(rowIndex, dataEntity, null, null);
                    defOrgValue = defValueProvider.getOrgDefValue(model, this, change);
                }
        }
        
        if(defOrgValue == null) {
            //如果默认值为空，使用主组织默认值
            String mainOrgKey = model.getDataEntityType().getMainOrg();
            if(StringUtils.isNotBlank(mainOrgKey)) {
                String currentOrgFunc = getOrgFunc();
                if(StringUtils.isNotBlank(currentOrgFunc)) {
                    // The main-org key must name an OrgProp on this entity type, because the
                    // property is cast without a check.
                    OrgProp mainProp = (OrgProp)model.getDataEntityType().getProperty(mainOrgKey);
                    String mainOrgFunc = mainProp.getOrgFunc();
                    //只有当主组织与当前属性组织级别都不为空且一致的时候才设置默认值为主组织的值
                    if(StringUtils.isNotBlank(mainOrgFunc) && StringUtils.isNotBlank(currentOrgFunc)
                            && mainOrgFunc.equals(currentOrgFunc)
                            && !currentOrgFunc.equalsIgnoreCase("01")) {
                        defOrgValue = model.getValue(mainOrgKey);
                    }
                }
            }
        }
        // The candidate becomes null here if the org view check rejects it.
        defOrgValue = getDefaultValueByOrgView(defOrgValue);
        // A null value, or one whose text is "0", counts as no default; in that case, in single
        // mode, a required field is filled with the root org.
        if(defOrgValue != null && !"0".equals(defOrgValue.toString())) {
            setFieldValue(model,dataEntity, defOrgValue);
        }
        else if(CoreLicenseServiceUtils.isXKSingleMode()){
            if(!isMustInput())  //非必录时不自动填充
                return;
            if(CoreLicenseServiceUtils.isXKStandardSingleMode()){
                if (model.getDataEntityType() instanceof BasedataEntityType && !isMustInput())
                    return;
            }
            // The root org ID from the org service is the last fallback.
            IOrgService orgService = (IOrgService) ServiceFactory.getService(IOrgService.class);
            setFieldValue(model,dataEntity, orgService.getRootOrgId());
        }
        
    }
    
    /**
     * 根据组织视图方案，判断默认值默认值是否可用
     * @param defOrgValue
     * @return 可用默认值
     */
    private Object getDefaultValueByOrgView(Object defOrgValue) {

        // A null value needs no check.
        if (defOrgValue == null) {
            return null;
        }
        // The view number comes from the org view scheme and, when that is blank, from the org
        // function.
        String viewNumber = null;
        OrgViewSchemeProp orgViewScheme = this.getOrgViewScheme();
        if (orgViewScheme != null) {
            viewNumber = orgViewScheme.getNumber();
        }
        if (StringUtils.isBlank(viewNumber)) {
            viewNumber = this.getOrgFunc();
        }
        // 如果无组织视图信息或组织功能信息，则根据最原始默认值进行填充
        if (StringUtils.isBlank(viewNumber)) {
            return defOrgValue;
        }
        
        // 基本默认值需要通视图进行校验
        List<Long> orgIds = new ArrayList<Long>(1);
        Long orgId;
        // The org ID is taken from a Long, from a DynamicObject's primary key, or from an Integer
        // widened to Long; a value of any other type is returned without a check.
        if (defOrgValue instanceof Long) {
            orgId = (Long) defOrgValue;
        }
        else if (defOrgValue instanceof DynamicObject) {
            orgId = (Long)((DynamicObject) defOrgValue).getPkValue();
        }
        else if (defOrgValue instanceof Integer){
            orgId = Long.valueOf(defOrgValue.toString());
        }
        else {
            // 无法通过组织视图进行校验组织信息
            return defOrgValue;
        }
        orgIds.add(orgId);
        // 根据组织视图校验组织信息
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // filterOrgDuty keeps the IDs that fit the view, and an empty or null result rejects the
        // default. Example: if default 100L is not returned for the view, the result is null and
        // applyDefaultValue moves on to the root-org branch.
        List<Long> defOrgIds = orgService.filterOrgDuty(orgIds, viewNumber);
        if (defOrgIds == null || defOrgIds.isEmpty()) {
            defOrgValue = null;
        }
        return defOrgValue;
    }

    public Map<String, Object> getShowFormCustomParams() {
        // Parameters for showing the org selection form: the base entity ID, the org function (may
        // be null) and, only when a view scheme is set, its number.
        Map<String, Object> customParamMap = new HashMap<>(16);
        customParamMap.put("entityId", getBaseEntityId());
        customParamMap.put("orgFuncId", orgFunc);
        if (orgViewScheme != null) {
            customParamMap.put("orgViewSchemeNumber", orgViewScheme.getNumber());
        }
        return customParamMap;
    }
    
    @KSMethod
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value){
        // Null, an empty string or any value whose text is "0" clears the field directly through
        // setValueFast and skips the base setter; for example, 0L becomes null.
        if(value == null || ((value instanceof String) && ((String) value).isEmpty()) || "0".equals(value.toString())) {
            setValueFast(dataEntity, null);
        }
        else {
            super.setFieldValue(model, dataEntity, value);
        }
    }

    @Override
    public int getFieldSeq() {
        return FieldPropSeq.OrgProp.getValue();
    }

    @Override
    public List<QFilter> getF7InnerFilters(String formId, String entityId) {
        // Returns an empty list when no org function is set; otherwise the list holds only the
        // cached org-function filter.
        List<QFilter> qFilters = new ArrayList<>(10);
        QFilter bizOrgFilter = getBizOrgFilter();
        if(bizOrgFilter != null) {
            qFilters.add(bizOrgFilter);
        }
        return qFilters;
    }
    

    @Override
    public List<AbstractRule> getFieldRules(FieldRuleArgs args) {
        // Base rules are always kept; the org delegate rule is added only for org trigger
        // properties that are not inside flexible fields.
        List<AbstractRule> rules =new ArrayList<>(1);
        rules.addAll(super.getFieldRules(args));
        
        IDataEntityProperty triggerProperty = args.getTriggerProperty();
        if (!(triggerProperty instanceof OrgProp)) {
            return rules;
        }
        
        // 弹性域不生成规则集
        if (triggerProperty.getParent() instanceof FlexEntityType) {
            return rules;
        }
        // add UpdateOrgDelegateRelationRule
        AbstractRule updateOrgDelegateRule = new BR();
        updateOrgDelegateRule.setSource(args.getSource());
        updateOrgDelegateRule.setDescription(ResManager.loadKDString("更新有委托关联的组织字段", "OrgProp_0", "bos-entity-metadata", new Object[0]));
        // The rule has no precondition and depends only on this field.
        updateOrgDelegateRule.setRET(0);
        updateOrgDelegateRule.setEnabled(true);
        updateOrgDelegateRule.setDescription(ResManager.loadKDString("组织更新委托关系业务规则", "OrgProp_1", "bos-entity-metadata", new Object[0]));
        updateOrgDelegateRule.setPreCondition("");
        updateOrgDelegateRule.setDepFldKeys(this.getName());
        // One true action, described as a map. It names the UpdateOrgDelegateAction class, points
        // orgField and dependencyFields at this field, and gets a new Uuid16 action ID on every
        // call.
        List<Map<String, Object>> updateOrgDelegateRuleActions = new ArrayList<>(10);
        Map<String, Object> orgDelegateAction = new LinkedHashMap<>(16);
        orgDelegateAction.put("ret", "253");
        orgDelegateAction.put("orgField", this.getName());
        Set<String> fieldSet = new HashSet<>(1);
        fieldSet.add(this.getName());
        orgDelegateAction.put("dependencyFields", fieldSet);
        orgDelegateAction.put("actionId", Uuid16.create().toString());
        orgDelegateAction.put("class", "kd.bos.entity.rule.UpdateOrgDelegateAction");
        orgDelegateAction.put("description", ResManager.loadKDString("更新有委托关联的组织字段", "OrgProp_0", "bos-entity-metadata", new Object[0]));
        updateOrgDelegateRuleActions.add(orgDelegateAction);
        updateOrgDelegateRule.setTrueActions(updateOrgDelegateRuleActions);
        rules.add(updateOrgDelegateRule);
        return rules;
    }
    
    private boolean isCarryOrgDefValue(OrgRelationItem orgRelationItem,String formId) {
    	 // Only the org-unit-to-admin relation type is governed by a bill parameter. When the
    	 // form's bill parameter object exists and has the boscarryadminorg property, that boolean
    	 // is the answer; every other case returns true.
    	 if(orgRelationItem.getType()!=null && ORGRELATIONITEM_TYPE_ORGUNIT2ADMIN.equals(orgRelationItem.getType().getNumber())) {
    		 IParameterReaderService parameterReader = (IParameterReaderService) ServiceSvcFactory.getService(IParameterReaderService.class);
             DynamicObject billParamObj = parameterReader.getBillParameter(formId);
             if(billParamObj!=null&&billParamObj.getDataEntityType().getProperties().containsKey(BOS_BILLPARAMETER_BOSCARRYADMINORG)) {
            	return billParamObj.getBoolean(BOS_BILLPARAMETER_BOSCARRYADMINORG); 
             }
    	 }
    	 return true;
    }

}
