/*
 * Base behaviour for single-column fields, extended by typed fields such as BigIntProp,
 * BooleanProp and DateProp. Designer settings are plain fields exposed through serialization
 * attributes: must-input and its condition, the system flag, zero display, features, the two
 * default-value settings and the filter compare settings. At runtime applyDefaultValue picks a
 * default and hands it to setFieldValue, which subclasses override to convert values before this
 * class stores them. getValidators and getFieldRules turn the must-input settings into a required
 * validator and a conditional rule. The list, filter, analysis and tree-node factories produce one
 * item per field, and subclasses refine them through createColumnDesc, getClientType and
 * createEntityTreeNode.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.FieldMustInputBR;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Base of the simple (single column) field properties: text, numbers, dates, combos, ids. Holds the
 * designer settings every field shares (must-input, default value, features, filter compare types)
 * and the default behaviour of value setting, validation, list columns, filter and analysis fields.
 */
@KSObject
@SdkPublic
public class FieldProp extends DynamicSimpleProperty
        implements IFieldHandle, IValidatorHanlder, ICompareTypeConfig, IFieldRuleHandle {

    private static final long serialVersionUID = 5216409834572389113L;
    /**
     * Resource project of the localized descriptions that getFieldRules puts on its two actions.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

    /** The value a new data entity gets for this field (see getDefaultValue). */
    protected Object _defaultValue;
    /**
     * Group of filter compare types for this field; getCompareTypes looks the group up in
     * FilterMetadata, and createEntityTreeNode writes it as compareGroupId.
     */
    @SdkInternal
    protected String compareGroupID = "0";
    /**
     * Id of the compare type a single-value filter starts with; the value below is the one for
     * multi-value filters.
     */
    @SdkInternal
    protected String defaultCompareTypeId = "67";
    @SdkInternal
    protected String defaultMultiCompareTypeId = "17";
    /**
     * Filter control type, also written as DataType into the tree node; DateProp sets date and
     * BooleanProp sets checkbox.
     */
    @SdkInternal
    protected String filterControlType = "text";

    private boolean mustInput;
    private String mustInputCondition;
    private boolean sysField;
    private boolean zeroShow;
    /**
     * Feature setting kept for the designer; this class only stores and returns it.
     */
    private int features;
    /**
     * Plain designer default, read through getDefValue; defValue2 holds the structured form
     * described by FieldDefValue.
     */
    private Object defValue;
    private FieldDefValue defValue2;
    /**
     * Transient, so Java serialization leaves it out and it is null after deserialization until
     * set again.
     */
    private transient CompareTypeConfig compareTypeConfig;

    public FieldProp() {
        super();
    }

    @Override
    public Object getDefaultValue() {
        // The data value itself, not the designer setting: subclass constructors set it, for
        // example 0L in BigIntProp and Boolean.FALSE in BooleanProp.
        return _defaultValue;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        this._defaultValue = defaultValue;
    }

    @Override
    @SimplePropertyAttribute(name = "SysField")
    public boolean isSysField() {
        return sysField;
    }

    public void setSysField(boolean sysField) {
        this.sysField = sysField;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "MustInput")
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    @SimplePropertyAttribute(name = "MustInputCondition")
    public String getMustInputCondition() {
        return mustInputCondition;
    }

    @Override
    public void setMustInputCondition(String mustInputCondition) {
        this.mustInputCondition = mustInputCondition;
    }

    /**
     * Whether the field may hold null instead of its empty value (e.g. 0 for numbers).
     */
    @KSMethod
    @SimplePropertyAttribute(name = "EnableNull")
    @Override
    public boolean isEnableNull() {
        // Re-declared only to carry the designer attribute and script exposure; the flag itself is
        // held by the base property.
        return super.isEnableNull();
    }

    /**
     * Whether a zero value is shown (false shows zero as blank).
     */
    @KSMethod
    @SimplePropertyAttribute(name = "ZeroShow")
    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    @Override
    @SimplePropertyAttribute
    public int getFeatures() {
        return features;
    }

    @Override
    public void setFeatures(int features) {
        this.features = features;
    }

    @Override
    @SimplePropertyAttribute
    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    @Override
    @ComplexPropertyAttribute
    public FieldDefValue getDefValue2() {
        return defValue2;
    }

    public void setDefValue2(FieldDefValue defValue2) {
        this.defValue2 = defValue2;
    }

    @Override
    @ComplexPropertyAttribute
    public CompareTypeConfig getCompareTypeConfig() {
        return compareTypeConfig;
    }

    @Override
    public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
    }

    @Override
    public String getCompareGroupID() {
        return compareGroupID;
    }

    @Override
    public void setCompareGroupID(String compareGroupID) {
        this.compareGroupID = compareGroupID;
    }

    @Override
    public String getDefaultCompareTypeId() {
        return defaultCompareTypeId;
    }

    @Override
    public void setDefaultCompareTypeId(String compareTypeId) {
        this.defaultCompareTypeId = compareTypeId;
    }

    @Override
    public String getDefaultMultiCompareTypeId() {
        return defaultMultiCompareTypeId;
    }

    @Override
    public void setDefaultMultiCompareTypeId(String multiCompareTypeId) {
        this.defaultMultiCompareTypeId = multiCompareTypeId;
    }

    @Override
    public String getFilterControlType() {
        return filterControlType;
    }

    @Override
    public void setFilterControlType(String filterControlType) {
        this.filterControlType = filterControlType;
    }

    @Override
    public List<CompareType> getCompareTypes() {
        // Looked up on each call, so a changed compareGroupID changes the result at once.
        return FilterMetadata.get().getCompareTypes(getCompareGroupID());
    }

    /**
     * The client control type of the field; subclasses name their own.
     */
    @SdkInternal
    public String getClientType() {
        return "text";
    }

    /**
     * Writes the value straight into the data entity; subclasses convert and check it first.
     */
    @Override
    @KSMethod
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        // Performs no conversion; BigIntProp and BooleanProp convert the value first and then call
        // this.
        setValueFast(dataEntity, value);
    }

    /**
     * The stored value of this field in the given object, which subclasses turn into display text.
     */
    @Override
    public Object getBasePropDisplayValue(Object baseObj) {
        // A null object gives null; otherwise it returns the raw stored value.
        return baseObj == null ? null : getValueFast(baseObj);
    }

    /**
     * A context variable named after the field wins; otherwise the data model's default-value
     * provider, and without one the field's own defValue2 / defValue / default value.
     */
    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        // A non-null context variable named after the field wins over every configured default;
        // for example, a context variable qty of 5 sets qty to 5 without asking any provider.
        Object value = model.getContextVariable(getName());
        if (value == null) {
            IDefValueProvider provider = (IDefValueProvider) model.getService(IDefValueProvider.class);
            DefaultValueCalculator calculator = new DefaultValueCalculator(model, dataEntity, rowIndex);
            // Without a provider the field's own settings decide the default, through
            // IFieldHandle.getFieldDefaultValue2.
            if (provider == null) {
                value = IFieldHandle.getFieldDefaultValue2(model, dataEntity, calculator, this);
            } else {
                FieldDefValue def2 = provider.getDefValue2(this);
                // The provider's structured defValue2 takes precedence over its plain defValue.
                value = def2 != null ? calculator.getValue2(model, dataEntity, this, def2)
                        : calculator.getValue(this, provider.getDefValue(this));
            }
        }
        // A null result leaves the entity's value untouched, so setFieldValue and its subclass
        // conversions run only when there is a real default.
        if (value != null) {
            setFieldValue(model, dataEntity, value);
        }
    }

    @Override
    public DynamicProperty getCompareProp() {
        return this;
    }

    /**
     * Null, or a value whose text is empty, counts as empty.
     */
    @Override
    public IValueComparator getValueComparator() {
        // Subclasses can widen this; BooleanProp, for example, also counts false and "0" as empty.
        return o -> o == null || StringUtils.isEmpty(o.toString());
    }

    @Override
    public List<AbstractValidator> getValidators() {
        List<AbstractValidator> validators = new ArrayList<>();
        // Only must-input fields get a RequiredValidator; the message name falls back to the field
        // name, and the comparator decides what counts as missing.
        if (isMustInput()) {
            validators.add(new RequiredValidator(this, getName(),
                    getDisplayName() == null ? getName() : getDisplayName().toString(), getValueComparator()));
        }
        // Empty when the field is not must-input.
        return validators;
    }

    /**
     * A conditional must-input rule, built when the trigger field is must-input and has a
     * must-input condition (JSON with RuleDescription, RuleCondition and Id).
     */
    @Override
    public List<AbstractRule> getFieldRules(FieldRuleArgs args) {
        List<AbstractRule> rules = new ArrayList<>(1);
        IDataEntityProperty trigger = args.getTriggerProperty();
        // The trigger can be a property other than this one: the condition and flag come from the
        // trigger, while the rule and its actions name this field.
        if (!(trigger instanceof FieldProp)) {
            return rules;
        }
        FieldProp triggerProp = (FieldProp) trigger;
        String condition = triggerProp.getMustInputCondition();
        // Both a non-blank condition and the must-input flag are needed; missing either gives an
        // empty list.
        if (StringUtils.isBlank(condition) || !triggerProp.isMustInput()) {
            return rules;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> conditionMap = (Map<String, Object>) SerializationUtils.fromJsonString(condition, Map.class);
        String displayName = getDisplayName() == null ? getName() : getDisplayName().toString();
        AbstractRule rule = new FieldMustInputBR(getName(), displayName);
        rule.setSource(args.getSource());
        rule.setDescription((String) conditionMap.get("RuleDescription"));
        rule.setPreCondition((String) conditionMap.get("RuleCondition"));
        rule.setId((String) conditionMap.get("Id"));
        rule.setRET(255);
        rule.setEnabled(true);
        // The rule's own dependency set is put into both action maps by reference, so fields added
        // to it later also show in the actions.
        Set<String> fieldSet = rule.getDepFldSet();
        // When the precondition holds, the true branch makes the field must-input; otherwise the
        // false branch releases it.
        rule.setTrueActions(mustInputActions("kd.bos.entity.rule.SetMustInputAction", fieldSet,
                ResManager.loadKDString("字段必录条件控制必录", "FieldProp_0", BOS_ENTITY_METADATA)));
        rule.setFalseActions(mustInputActions("kd.bos.entity.rule.SetNotMustInputAction", fieldSet,
                ResManager.loadKDString("字段必录条件控制不必录", "FieldProp_1", BOS_ENTITY_METADATA)));
        rules.add(rule);
        return rules;
    }

    private List<Map<String, Object>> mustInputActions(String actionClass, Set<String> fieldSet, String description) {
        // Keeps the keys in insertion order; every call creates a new actionId, so the true and
        // false actions never share an id.
        Map<String, Object> action = new LinkedHashMap<>(8);
        action.put("ret", "255");
        action.put("propertyname", getName());
        action.put("dependencyFields", fieldSet);
        action.put("actionId", Uuid16.create().toString());
        action.put("class", actionClass);
        action.put("description", description);
        List<Map<String, Object>> actions = new ArrayList<>(1);
        actions.add(action);
        return actions;
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        // Subclasses usually override createColumnDesc; BigIntProp overrides this method to copy
        // format, mask and zero-show onto the column.
        return createColumnDesc(col);
    }

    /**
     * The list column of this field; subclasses return their typed column.
     */
    @SdkInternal
    protected ColumnDesc createColumnDesc(ListField col) {
        return new ColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public FilterField createFilterField(MainEntityType mainType, String propName) {
        // The propName argument is not used; the field itself backs the filter field.
        return new FilterField(mainType, this, null, null, null);
    }

    @Override
    public List<FilterField> createFilterFields(MainEntityType mainType) {
        List<FilterField> fields = new ArrayList<>(1);
        // Always exactly one filter field, created under the field's own name.
        fields.add(createFilterField(mainType, getName()));
        return fields;
    }

    @Override
    public AnalysisField createAnalysisField(MainEntityType mainType, String propName) {
        return new AnalysisField(mainType, this, null, null, null);
    }

    @Override
    public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
        List<AnalysisField> fields = new ArrayList<>(1);
        AnalysisField field = createAnalysisField(mainType, getName());
        // Left out when the analysis field reports it cannot be analysed, so the list may be
        // empty.
        if (field.isAnalysis()) {
            fields.add(field);
        }
        return fields;
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode) {
        // Asks for all nodes, so fields with a blank alias are included.
        return createEntityTreeNodes(parentEntityTreeNode, true);
    }

    /**
     * One node for this field under the given parent node. Without isAllNode a field with no
     * alias (not stored) gives no node.
     */
    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isAllNode) {
        List<Map<String, Object>> cols = new ArrayList<>(1);
        // With isAllNode false, a field whose alias is blank gives an empty list instead of a
        // node.
        if (!isAllNode && StringUtils.isBlank(getAlias())) {
            return cols;
        }
        // The node counts as an entry node when the parent is one or the field's parent is an
        // EntryType; the base-data flags and entity id come from the parent.
        EntityTreeNode node = new EntityTreeNode(getName(),
                getDisplayName() == null ? getName() : getDisplayName().toString(),
                parentEntityTreeNode.getTreeNodeKey(), parentEntityTreeNode.getTreeNodeName(),
                parentEntityTreeNode.isEntry() || getParent() instanceof EntryType, parentEntityTreeNode.isBaseData(),
                parentEntityTreeNode.getBasedataTypeEnum(), parentEntityTreeNode.getBaseEntityId());
        // Recorded even when isAllNode keeps the node, and written below as FieldPropAliasEmpty
        // for the client.
        node.setFieldPropAliasEmpty(StringUtils.isBlank(getAlias()));
        cols.add(createEntityTreeNode(node));
        return cols;
    }

    /**
     * The designer/filter description of this field's node; subclasses add or replace entries.
     */
    public Map<String, Object> createEntityTreeNode(EntityTreeNode entityTreeNode) {
        Map<String, Object> col = new HashMap<>(32);
        // Tree key and caption with the parent path, for example customer.name and Customer.Name
        // for field name under customer.
        col.put("Id", entityTreeNode.getTreeNodeKey());
        col.put("Name", entityTreeNode.getTreeNodeName());
        col.put("Type", "ListColumnAp");
        col.put("CreateType", 1);
        col.put("compareGroupId", getCompareGroupID());
        col.put("IsMulti", false);
        col.put("Custom", false);
        col.put("SeqType", "NotSeq");
        col.put("EntryEntity", entityTreeNode.isEntry());
        col.put("IsBaseData", entityTreeNode.isBaseData());
        col.put("FieldPropAliasEmpty", entityTreeNode.isFieldPropAliasEmpty());
        // DataType comes from the filter control type and ClientType from getClientType; DateProp
        // gives date for both, and AmountProp keeps text and amount.
        col.put("DataType", getFilterControlType());
        col.put("ClientType", getClientType());
        col.put("FilterApType", "FilterColumnAp");
        col.put("CommonFilterApType", "CommonFilterColumnAp");
        col.put("SchemeFilterApType", "SchemeFilterColumnAp");
        col.put("MobCommonFilterApType", "MobCommonFilterColumnAp");
        return col;
    }
}
