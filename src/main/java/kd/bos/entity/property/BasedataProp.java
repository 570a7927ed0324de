/*
 * Models a reference field that points to a basedata record: the value is a DynamicObject of the
 * referenced type, and its primary key is mirrored into a companion refId property. setFieldValue
 * and setValueFast normalise raw keys or objects, load the record through the data model, check
 * its type and keep refId in step. applyDefaultValue computes a default, filters it through
 * verifyBDRight and then stores it through setFieldValue. Around the value itself, the class
 * builds entity-tree nodes, filter fields, analysis fields, validators and conditional must-input
 * rules from the referenced type's properties. It also renders number, name and search text for
 * binding.
 */
package kd.bos.entity.property;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.FieldMustInputBR;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Display and number properties are resolved lazily from the referenced BasedataEntityType and
 * cached in dispProp and numbProp. afterClone clears those caches, so each clone resolves them
 * again against its own metadata.
 */
@KSObject
@SdkPublic
public class BasedataProp extends DynamicComplexProperty implements IValidatorHanlder, IBasedataField,
		ICompareTypeConfig, IFieldRuleHandle {
	/**
	 * Default property keys; getDisplayPropertyName and getBindingBasedataValue match incoming
	 * names against these literals.
	 */
	private static final String NUMBER = "number";
	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
	private static final String NAME = "name";
	private static final String LONG_NUMBER = "longNumber";
	private static final String FULL_NAME = "fullName";
	/**
	 * Can become null after afterClone; getNumberProp then refills it from the referenced type's
	 * number property.
	 */
	private String numberProp = NUMBER;
	private String orgProp;
	private String displayProp = NAME;
	private String editSearchProp = NUMBER;
	private String lookupProp;
	/**
	 * Lazy caches filled by getNumbProp and getDispProp on first use.
	 */
	private IDataEntityProperty numbProp;
	private IDataEntityProperty dispProp;
	/**
	 * Companion simple property that holds the referenced primary key; setRefId writes it, and
	 * validation, comparison and getDbType all go through it.
	 */
	private IDataEntityProperty refIdProp;
	private String baseEntityName;
	private boolean ignoreRefCheck = false;
	private String defValue;
	private FieldDefValue defValue2;
	private int features;

	/**
	 * Passed unchanged to FilterMetadata.getCompareTypes in getCompareTypes.
	 */
	protected String compareGroupID = "0,1,2";
	/**
	 * Ids matched against the referenced type's inheritPath in isBaseTreeTpl and isExtBosOrg.
	 */
	private static final String BASE_TREE_TPL = "b0d31cea000001ac";
	private static final String BOS_ORG = "73f9bf0200001dac";

	private String layoutId = "";
	private boolean groupControl;
	
	@SdkInternal
	protected String defaultCompareTypeId = "67";
	@SdkInternal
	protected String defaultMultiCompareTypeId = "17";

	private boolean mustInput;
	private String mustInputCondition;
	
	@SdkInternal
	protected String filterControlType = "basedata";

	private static Log log = LogFactory.getLog("ComplexAndObjectTypeLogger");

	private static final long serialVersionUID = 752854864169032144L;

	@Override
	public String getFilterControlType() {
		return filterControlType;
	}

	@Override
	public void setFilterControlType(String filterControlType) {
		this.filterControlType = filterControlType;
	}
	
	/**
	 * Transient, so it is not carried through Java serialization and must be set again after
	 * deserialising.
	 */
	private transient CompareTypeConfig compareTypeConfig;

	@Override
	@ComplexPropertyAttribute
	public CompareTypeConfig getCompareTypeConfig() {
		return compareTypeConfig;
	}

	@Override
	public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
		this.compareTypeConfig = compareTypeConfig;
	}

	@KSMethod
	@SimplePropertyAttribute(name="MustInput")
	public boolean isMustInput() {
		return mustInput;
	}

	@KSMethod
	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}


	@Override
	@KSMethod
	@SimplePropertyAttribute(name = "MustInputCondition")
	public String getMustInputCondition() {
		return mustInputCondition;
	}

	@Override
	public void setMustInputCondition(String mustInputCondition) {
		this.mustInputCondition = mustInputCondition;
	}

	/**
	 * Swaps an incoming DynamicObject for the name-version data returned by NameVersionService for
	 * this host entity before the raw store; other values pass through untouched.
	 */
	@Override
	public void setDTValueFast(DynamicObject dataEntity, Object newValue){
		if(newValue instanceof DynamicObject){
			newValue = NameVersionService.getInstance().getNameVersionData((DynamicObject)newValue, dataEntity);
		}
		super.setDTValueFast(dataEntity, newValue);
	}
	
	/**
	 * Same name-version substitution as setDTValueFast, applied while loading, and only when both
	 * the entity and the value are DynamicObjects.
	 */
	@Override
	public void loadValue(Object dataEntity, Object value){
		if(value instanceof DynamicObject && dataEntity instanceof DynamicObject){
			value = NameVersionService.getInstance().getNameVersionData((DynamicObject)value, (DynamicObject)dataEntity);
		}
		super.loadValue(dataEntity, value);
	}
	
	@Override
	@KSMethod
	@SimplePropertyAttribute
	public int getFeatures() {
		return features;
	}


	@Override
	public void setFeatures(int features) {
		this.features = features;
	}


	/**
	 * The reference field itself is marked dbIgnore, so the value that gets persisted is the one
	 * in refIdProp.
	 */
	public BasedataProp() {
		setDbIgnore(true);
		// Starts empty; addRelationControlledProp appends to it, and getRelationControlledProp
		// returns this same list rather than a copy.
		relationControlledProp = new ArrayList<IDataEntityProperty>(10);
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
	public void setDefaultCompareTypeId(String defaultCompareTypeId) {
		this.defaultCompareTypeId = defaultCompareTypeId;
	}

	@Override
	public String getDefaultMultiCompareTypeId() {
		return defaultMultiCompareTypeId;
	}

	@Override
	public void setDefaultMultiCompareTypeId(String defaultMultiCompareTypeId) {
		this.defaultMultiCompareTypeId = defaultMultiCompareTypeId;
	}


	@Override
	@KSMethod
	@SimplePropertyAttribute(name="DbIgnore")
	@DefaultValueAttribute("true")
	public boolean isDbIgnore() {
		return super.isDbIgnore();
	}

	@Override
	@KSMethod
	@SimplePropertyAttribute
	public String getBaseEntityId() {
		return baseEntityName;
	}

	public void setBaseEntityId(String baseEntityName) {
		this.baseEntityName = baseEntityName;
	}

	@Override
	@KSMethod
	@SimplePropertyAttribute
	@DefaultValueAttribute("name")
	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	@Override
	@KSMethod
	@SimplePropertyAttribute
	public String getOrgProp() {
		return orgProp;
	}

	public void setOrgProp(String orgProp) {
		this.orgProp = orgProp;
	}

	@KSMethod
	@SimplePropertyAttribute(name="GroupControl")
	public boolean isGroupControl() {
		return groupControl;
	}

	@Override
	public void setGroupControl(boolean groupControl) {
		this.groupControl = groupControl;
	}

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("number")
	public String getNumberProp() {
		// After afterClone nulls numberProp, this branch restores it from the referenced type's
		// number property. If that property can't be found, the method keeps returning null.
		if (numberProp == null) {
			IDataEntityProperty numProp = getNumbProp();
			if (numProp != null)
				numberProp = numProp.getName();
		}
		return numberProp;
	}

	public void setNumberProp(String numberProp) {
		this.numberProp = numberProp;
	}

	@SdkInternal
	@Deprecated
	@KSMethod
	@SimplePropertyAttribute
	public String getLookupProp() {
		return lookupProp;
	}

	@SdkInternal
	@Deprecated
	public void setLookupProp(String lookupProp) {
		this.lookupProp = lookupProp;
	}

	/**
	 * Reports the CLR type of the referenced DynamicObjectType, so the getComplexType result must
	 * be a DynamicObjectType.
	 */
	@Override
	public Class<?> getPropertyType() {
		return ((DynamicObjectType) getComplexType()).getClrType();
	}

	@Override
	@KSMethod
	public IDataEntityProperty getDispProp() {
		// Only the literal "name" selects the name property. Any other displayProp falls back to
		// the number property; for example, "number" or "fullname" both resolve to the number
		// property. The result is cached until afterClone.
		if (dispProp == null) {
			BasedataEntityType type = ((BasedataEntityType) getComplexType());
			if (NAME.equals(this.getDisplayProp())) {
				dispProp = type.getProperties().get(type.getNameProperty());
			} else { //默认显示编码
				dispProp = type.getProperties().get(type.getNumberProperty());
			}
		}
		return dispProp;
	}

	@KSMethod
	public IDataEntityProperty getNumbProp() {
		if (numbProp == null) {
			BasedataEntityType type = ((BasedataEntityType) getComplexType());
			numbProp = type.getProperties().get(type.getNumberProperty());
		}
		return numbProp;
	}

	@KSMethod
	@SimplePropertyAttribute
	@DefaultValueAttribute("number")
	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	/**
	 * Reads the cached display property from the record; a null record or a null property value
	 * yields null, and otherwise the value's toString is returned.
	 */
	public String getDisplayValue(Object basedataObj) {
		if (basedataObj == null) {
			return null;
		}
		// 返回基础资料的显示属性值
		Object disValue = getDispProp().getValue(basedataObj);
		return disValue != null ? disValue.toString() : null;

	}

	private boolean isShowUsed_i = true;

	@Override
	@SimplePropertyAttribute(name = "ShowUsed")
	@DefaultValueAttribute("true")
	public boolean isShowUsed() {
		return isShowUsed_i;
	}

	public void setShowUsed(boolean isShowUsed) {
		this.isShowUsed_i = isShowUsed;
	}

	@SimplePropertyAttribute(name = "IgnoreRefCheck")
	public boolean isIgnoreRefCheck() {
		return ignoreRefCheck;
	}

	public void setIgnoreRefCheck(boolean ignoreRefCheck) {
		this.ignoreRefCheck = ignoreRefCheck;
	}

	private List<IDataEntityProperty> relationControlledProp;
	// 支持轻分析，默认值为true
	private boolean supportQingAnalysis = true;

	@Override
	@SimplePropertyAttribute(name = "SupportQingAnalysis")
	@DefaultValueAttribute("true")
	public boolean isSupportQingAnalysis() {
		return supportQingAnalysis;
	}

	@Override
	public void setSupportQingAnalysis(boolean supportQingAnalysis) {
		this.supportQingAnalysis = supportQingAnalysis;
	}

	/**
	 * 返回本基础资料的一些值连带受控的属性
	 */
	@KSMethod
	public List<IDataEntityProperty> getRelationControlledProp() {
		return relationControlledProp;
	}

	/**
	 * 添加连带受控属性
	 * 
	 * @param prop
	 */
	public void addRelationControlledProp(IDataEntityProperty prop) {
		relationControlledProp.add(prop);
	}

	/**
	 * 获得基础资料的DynamicObjectType
	 */
	@Override
	@KSMethod
	public IDataEntityType getComplexType() {
		return super.getComplexType();
	}

	/**
	 * 获取基础资料的弹性域属性标识
	 * 
	 * @return flexPropertyKey
	 */
	public String getFlexPropertyKey() {
		// Looks up the flex property on the referenced type first. If that is blank and
		// masteridType is 2, it falls back to the flex property of the type referenced by the
		// master-id property. If still blank, it throws KDException with findPropertyFailed.
		String entityNumber = getBaseEntityId();
		BasedataEntityType bdType = (BasedataEntityType) getComplexType();
		String flexPropertyKey = bdType.getFlexProperty();
		if (StringUtils.isBlank(flexPropertyKey) && bdType.getMasteridType() == 2) {
			MasterBasedataProp masterProp = (MasterBasedataProp) bdType.getProperty(bdType.getMasteridPropName());
			BasedataEntityType masterType = (BasedataEntityType) masterProp.getComplexType();
			flexPropertyKey = masterType.getFlexProperty();
		}
		if (StringUtils.isBlank(flexPropertyKey)) {
			throw new KDException(BosErrorCode.findPropertyFailed,
			                      String.format(ResManager.loadKDString("基础资料“%1$s（%2$s）”未定义弹性域属性。", "BasedataProp_0", BOS_ENTITY_METADATA),
							getDynamicComplexPropertyType().getDisplayName(), entityNumber));
		}
		return flexPropertyKey;
	}

	/**
	 * Accepts null, an empty string, a raw key or a DynamicObject. Null or "" clears the field
	 * through setValueFast(null), which also resets refId. A raw key is converted, loaded through
	 * the model and then stored. A loaded object that can't be found leaves the field unchanged.
	 */
	@Override
	@KSMethod
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		Object pkValue = null;
		if (value == null || (value instanceof String && ((String) value).isEmpty())) {
			setValueFast(dataEntity, null);
		}
		else {
			DynamicObjectType dt = (DynamicObjectType) getComplexType(dataEntity);
			DynamicObject dynamicObject = null;
			if (!(value instanceof DynamicObject)) {
				// For example, "1001" against a LongProp key becomes 1001L before it is looked up.
				pkValue = convertPKValueType(dt, value);
				// A key that the value comparator reports as empty leaves the field as it was
				// instead of clearing it.
				if (pkValue == null || getValueComparator().compareValue(pkValue)) {
					return;
				}

				// The batch loader returns a map keyed by primary key; a key with no matching
				// record yields null here and ends the method without a write.
				Map<Object, DynamicObject> mapObjects = model.loadReferenceDataBatch(dt, new Object[] { pkValue });
				dynamicObject = mapObjects.get(pkValue);
			}
			else {
				dynamicObject = (DynamicObject) value;
				// An object whose type name differs from the reference type is reloaded by its
				// primary key, so the stored object has the field's own type. An object without a
				// key is kept as given.
				if (dt != null && !checkValueRefType(dataEntity, value)) {
					if(dynamicObject.getPkValue() != null){
						pkValue = dynamicObject.getPkValue();
						Map<Object, DynamicObject> mapObjects = model.loadReferenceDataBatch(dt, new Object[] { pkValue });
						dynamicObject = mapObjects.get(pkValue);
					}
				}
			}
			if (dynamicObject == null) {
				return;
			}

			setValueFast(dataEntity, dynamicObject);
		}
	}

	
	/**
	 * Every write runs in this order: a type check whose result is used only for its optional
	 * warning log, then mirroring the key into refId, then the actual store. The value is stored
	 * even when the type check fails.
	 */
	@Override
	public void setValueFast(Object dataEntity, Object value) {
		checkValueRefType(dataEntity, value);
		setRefId(dataEntity, value);
		super.setValueFast(dataEntity, value);
	}

	/**
	 * Coerces a key to the Java type of the referenced primary key. A String becomes Long for a
	 * LongProp key, with a blank string giving 0L and non-numeric text throwing
	 * NumberFormatException from Long.parseLong. An Integer becomes Long, for example 5 becomes
	 * 5L. Any non-String becomes its toString for a VarcharProp key, for example 7L becomes "7".
	 * Everything else is returned as is.
	 */
	public Object convertPKValueType(DynamicObjectType refType, Object pkValue) {
		if (pkValue == null)
			return pkValue;

		Object pkValue2 = null;
		if (pkValue.getClass() == String.class && refType.getPrimaryKey() instanceof LongProp) {
			pkValue2 = StringUtils.isBlank(pkValue) ? 0L : Long.parseLong((String) pkValue);
		}
		else if (pkValue.getClass() == Integer.class && refType.getPrimaryKey() instanceof LongProp) {
			pkValue2 = Long.parseLong(String.valueOf(pkValue));
		}
		else if (pkValue.getClass() != String.class && refType.getPrimaryKey() instanceof VarcharProp) {
			pkValue2 = pkValue.toString();
		}
		else if(pkValue.getClass() == String.class && refType.getPrimaryKey() instanceof VarcharProp){
			pkValue2 = pkValue;
		}
		else {
			pkValue2 = pkValue;
		}
		return pkValue2;
	}

	/**
	 * 检查类型是否匹配
	 * @param dataEntity
	 * @param value
	 * @return 类型一致或无需检查时返回true
	 */
	private boolean checkValueRefType(Object dataEntity, Object value) {
		// Returns true when there is nothing to compare: no entity, a value that is not a
		// DynamicObject, or no resolvable complex type.
		if (dataEntity == null) {
			//ignore check
			return true;
		}
		if (!(value instanceof DynamicObject)) {
			//ignore check
			return true;
		}

		DynamicObjectType dt = (DynamicObjectType) getComplexType(dataEntity);
		if (dt == null) {
			//ignore check
			return true;
		}

		String complexType = dt.getExtendName();
		String objectType = ((DynamicObject) value).getDynamicObjectType().getExtendName();
		// Extend names are compared case-insensitively, so "Bd_Material" and "bd_material" count
		// as the same type.
		if (StringUtils.equalsIgnoreCase(complexType, objectType)) {
			//ignore check
			return true;
		}

		//兼容性支持，配置系统参数-重点输出
		String checkBasePropSetValue = System.getProperty("checkBasePropSetValue");
		if ("true".equals(checkBasePropSetValue)) {
			KDException exp = new KDException(
					new ErrorCode("BasedataProp_checkValueRefType",
							ResManager.loadKDString(
									"基础资料不合法赋值",
									"BasedataProp_1", BOS_ENTITY_METADATA)));
			StringWriter stringWriter = new StringWriter();
			exp.printStackTrace(new PrintWriter(stringWriter));
			String msg = String.format(
					"expect refType:%s, actual refType: %s. %s%s",
					objectType, complexType,
					System.getProperty("line.separator"),
					stringWriter.getBuffer().toString());
			log.warn(msg);
		}

		//兼容性支持, 并且类型不一致，结果视为失败
		return false;
	}

	/**
	 * Mirrors the referenced key into refIdProp. A DynamicObject supplies its primary key, while
	 * null writes "" for a String-keyed type and 0 for any other key type. The method does nothing
	 * when no refId property is attached.
	 */
	private void setRefId(Object dataEntity, Object value) {
		if (getRefIdProp() == null)
			return;
		if (value instanceof DynamicObject) {
			DynamicObject dynamicObject = (DynamicObject) value;
			getRefIdProp().setValueFast(dataEntity, dynamicObject.getPkValue());
		}
		else if (value == null) {
			DynamicObjectType dt = (DynamicObjectType) getComplexType();
			if (dt.getPrimaryKey().getPropertyType().equals(String.class))
				getRefIdProp().setValueFast(dataEntity, "");
			else
				getRefIdProp().setValueFast(dataEntity, 0);
		}
	}

	private void setFlexId(Object dataEntity) {
		List<IDataEntityProperty> relationProp = getRelationControlledProp();
		if (relationProp == null || relationProp.isEmpty())
			return;
		for (IDataEntityProperty prop : relationProp) {
			prop.setValueFast(dataEntity, null);
		}
	}

	@KSMethod
	public IDataEntityProperty getRefIdProp() {
		return refIdProp;
	}

	public void setRefIdProp(IDataEntityProperty refIdProp) {
		this.refIdProp = refIdProp;
	}

	/**
	 * 获得对应的RefId属性用于做值比较
	 */
	@Override
	public DynamicProperty getCompareProp() {
		// Value comparison and required checks run against the stored key rather than the object,
		// so refIdProp must be a DynamicProperty.
		return (DynamicProperty) getRefIdProp();
	}

	/**
	 * 返回自身的值比较器
	 */
	@Override
	public IValueComparator getValueComparator() {
		// The refId property's own comparator is reused when it provides one. Otherwise a value
		// counts as empty when it is null or its toString is empty, so 0L is not empty under this
		// fallback.
		if (getRefIdProp() instanceof IValidatorHanlder) {
			return ((IValidatorHanlder) getRefIdProp()).getValueComparator();
		}
		return o -> (o == null || o != null && StringUtils.isEmpty(o.toString()));
	}

	/**
	 * 返回默认的校验器列表
	 */
	@Override
	public List<AbstractValidator> getValidators() {
		// Only mustInput fields get a validator. The must-input condition is copied onto the refId
		// property before the RequiredValidator is built on it, so the check runs on the key while
		// messages use this field's name and display name.
		List<AbstractValidator> defaultValidators = new ArrayList<AbstractValidator>();
		if (mustInput) {
			DynamicProperty refProp = getCompareProp();
			if (refProp instanceof IFieldRuleHandle){
				((IFieldRuleHandle)refProp).setMustInputCondition(getMustInputCondition());
			}
			RequiredValidator requiredValidator = new RequiredValidator(refProp, this.getName(),
					getDisplayName().toString(), getValueComparator());
			defaultValidators.add(requiredValidator);
		}
		return defaultValidators;
	}

	/**
	 * 提供旧的默认值列可的获取接口
	 */
	@Override
	@SimplePropertyAttribute
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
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

	/**
	 * 根据已有的值比如服务端表达式之类的设置默认值
	 * 
	 * @param model
	 * @param dataEntity
	 * @param rowIndex
	 */
	@Override
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// A context variable named after this field takes precedence over any configured default.
		// Without it, an IDefValueProvider service supplies the defaults if present, and the
		// static IFieldHandle helper is used otherwise. defValue2 is preferred over the plain
		// defValue whenever it is set.
		Object value = model.getContextVariable(this.getName());
		if (value == null) {
			IDefValueProvider defValueProvider = (IDefValueProvider) model.getService(IDefValueProvider.class);
			DefaultValueCalculator defValCalculator = new DefaultValueCalculator(model, dataEntity, rowIndex);
			if (defValueProvider == null) {
				value = IFieldHandle.getFieldDefaultValue2(model, dataEntity, defValCalculator, this);
			}
			else {
				Object defValue = defValueProvider.getDefValue(this);
				FieldDefValue defValue2 = defValueProvider.getDefValue2(this);
				if (defValue2 != null)
					value = defValCalculator.getValue2(model, dataEntity, this, defValue2);
				else
					value = defValCalculator.getValue(this, defValue);

			}
		}
		
		// The default is passed through the permission filter before it is stored, so a record
		// outside the user's data range becomes null and is not written.
		value = verifyBDRight(model, value, dataEntity);

		if (value != null) {
			this.setFieldValue(model, dataEntity, value);
		}

		/* 判断是否是单组织 bos_org依赖该配置 */
		if ("bos_org".equals(this.getBaseEntityId()) && !(this instanceof ItemClassProp) && !(this instanceof OrgProp)) {
			if ((value == null || "0".equals(value.toString())) && CoreLicenseServiceUtils.isXKSingleMode()) {
				IOrgService orgService = (IOrgService) ServiceFactory.getService(IOrgService.class);
				this.setFieldValue(model, dataEntity, orgService.getRootOrgId());
			}
		}
	}

	@Override
	public boolean isSysField() {
		return false;
	}

	@Override
	public List<CompareType> getCompareTypes() {
		return FilterMetadata.get().getCompareTypes(compareGroupID);
	}

	@Override
	public List<Map<String , Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode) {
		return createEntityTreeNodes(parentEntityTreeNode, true);
	}

	@Override
	public List<Map<String , Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isAllNode) {
		// With isAllNode false, a field without an alias yields no nodes. A missing referenced
		// type also yields an empty list.
		List<Map<String , Object>> cols = new ArrayList<>();
		MainEntityType bdType = (MainEntityType) getComplexType();
		// 非全部节点时，别名为空的基础资料不生成字段节点
		if(bdType == null || isAllNode == false && StringUtils.isBlank(getAlias())) {
			return cols;
		}
		String nameKey = "";
		String numberKey = "";
		if (bdType instanceof BasedataEntityType) {
			BasedataEntityType dt = (BasedataEntityType) bdType;
			nameKey = dt.getNameProperty();
			numberKey = dt.getNumberProperty();
		}
		Map<String , IDataEntityProperty> fields = bdType.getAllFields();

		//此处的id就是属性名(key)
		EntityTreeNode entityTreeNode = new EntityTreeNode(getName(), getDisplayName().toString(),
				parentEntityTreeNode.getTreeNodeKey(), parentEntityTreeNode.getTreeNodeName(),
				parentEntityTreeNode.isEntry(), true,
				parentEntityTreeNode.getBasedataTypeEnum() == BasedataTypeEnum.MulBaseData ? BasedataTypeEnum.MulBaseData
						: BasedataTypeEnum.BaseData,
				getBaseEntityId());
		entityTreeNode.setFieldPropAliasEmpty(StringUtils.isBlank(getAlias()));
		for (IDataEntityProperty refProp : fields.values()) {
			// 跳过分录字段
			// 最后一层只取 id/编码/名称 ，其他层级不设限
			boolean isLastLevel = entityTreeNode.getTreeNodeKey().split("\\.").length == parentEntityTreeNode.getLevel() -1;
			if ((isLastLevel && ("id".equals(refProp.getName()) || nameKey.equals(refProp.getName()) || numberKey.equals(refProp.getName())) || !isLastLevel) && refProp instanceof IFieldHandle && !(refProp.getParent() instanceof EntryType)) {
				cols.addAll(((IFieldHandle) refProp).createEntityTreeNodes(entityTreeNode, isAllNode));
			}
		}
		return cols;
	}

	@Override
	public FilterField createFilterField(MainEntityType mainType, String fullName) {
		IDataEntityProperty refProp1 = null;
		IDataEntityProperty refProp2 = null;
		String refEntityId = this.getBaseEntityId();
		String[] keys = fullName.split("\\.");
		if (keys.length > 1) {
			BasedataEntityType bdType1 = (BasedataEntityType) this.getComplexType();
			refProp1 = bdType1.findProperty(keys[1]);
			refEntityId = bdType1.getName();
			// 要判断原来的字段就是基础资料字段
			if (refProp1 instanceof IBasedataField && keys.length > 2) {
				BasedataEntityType bdType2 = null;
				if (refProp1 instanceof BasedataProp) {
					bdType2 = (BasedataEntityType) ((IBasedataField) refProp1).getComplexType();
					refProp2 = bdType2.findProperty(keys[2]);
					refEntityId = bdType2.getName();
				}
				// processing for multi-base property
				else if (refProp1 instanceof MulBasedataProp && keys.length > 3) {
					DynamicObjectType dynamicCollectionItemPropertyType = ((MulBasedataProp) refProp1).getDynamicCollectionItemPropertyType();
					bdType2 = (BasedataEntityType) ((BasedataProp) dynamicCollectionItemPropertyType
							.getProperty(keys[2])).getComplexType();
					refProp2 = bdType2.findProperty(keys[3]);
					refEntityId = bdType2.getName();
				}
			}
		}
		// 绘制FilterField节点
		FilterField filterField = new FilterField(mainType, this, refProp1, refProp2, refEntityId);
		return filterField;
	}

	@Override
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> filterFields = new ArrayList<>();
		MainEntityType bdType1 = (MainEntityType) this.getComplexType();
		if (bdType1 == null) {
			return filterFields;
		}
		for (IDataEntityProperty refProp1 : bdType1.getAllFields().values()) {
			String refEntityId = bdType1.getName();
			if (refProp1 instanceof FieldProp) {
				FilterField filterField = new FilterField(mainType, this, refProp1, null, refEntityId);
				filterFields.add(filterField);
			}
			else if (refProp1 instanceof IBasedataField) {
				BasedataEntityType bdType2 = (BasedataEntityType) ((IBasedataField) refProp1).getComplexType();
				refEntityId = bdType2.getName();
				for (IDataEntityProperty refProp2 : bdType2.getAllFields().values()) {
					if (refProp2 instanceof IFieldHandle && !(refProp2 instanceof IBasedataField)) {
						FilterField filterField = new FilterField(mainType, this, refProp1, refProp2, refEntityId);
						filterFields.add(filterField);
					}
				}
			}
		}
		return filterFields;
	}

	@Override
	public AnalysisField createAnalysisField(MainEntityType mainType, String fullName) {
		IDataEntityProperty refProp1 = null;
		IDataEntityProperty refProp2 = null;
		String refEntityId = this.getBaseEntityId();
		String[] keys = fullName.split("\\.");
		if (keys.length > 1) {
			BasedataEntityType bdType1 = (BasedataEntityType) this.getComplexType();
			refProp1 = bdType1.findProperty(keys[1]);
			refEntityId = bdType1.getName();
			// 要判断原来的字段就是基础资料字段
			if (refProp1 instanceof BasedataProp && keys.length > 2) {
				BasedataEntityType bdType2 = (BasedataEntityType) ((BasedataProp) refProp1).getComplexType();
				refProp2 = bdType2.findProperty(keys[2]);
				refEntityId = bdType2.getName();
			}
		}
		// 绘制AnalysisField节点
		AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, refProp2, refEntityId);
		return analysisField;
	}

	@Override
	public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
		List<AnalysisField> analysisFields = new ArrayList<>();
		MainEntityType bdType1 = (MainEntityType) this.getComplexType();
		if (bdType1 == null) {
			return analysisFields;
		}
		for (IDataEntityProperty refProp1 : bdType1.getAllFields().values()) {
			String refEntityId = bdType1.getName();
			// Skips properties whose parent isn't the referenced type itself, so only properties
			// declared on its root are analysed.
			if (!refEntityId.equals(refProp1.getParent().getName())) {
				continue;
			}
			if (refProp1 instanceof FieldProp) {
				AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, null, refEntityId);
				if (analysisField.isAnalysis()) {
					analysisFields.add(analysisField);
				}
			}
			else if (refProp1 instanceof BasedataProp) {
				BasedataEntityType bdType2 = (BasedataEntityType) ((BasedataProp) refProp1).getComplexType();
				refEntityId = bdType2.getName();
				for (IDataEntityProperty refProp2 : bdType2.getAllFields().values()) {
					AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, refProp2, refEntityId);
					if (analysisField.isAnalysis()) {
						analysisFields.add(analysisField);
					}
				}
				// 引用的基础资料主键也要生成一个
				AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, bdType2.getPrimaryKey(), refEntityId);
				if (analysisField.isAnalysis()) {
					analysisFields.add(analysisField);
				}
				analysisField.setForeignkey(true);
			}
		}
		// 本基础资料主键也要生成一个
		String refEntityId = bdType1.getName();
		AnalysisField analysisField = new AnalysisField(mainType, this, bdType1.getPrimaryKey(), null, refEntityId);
		if (analysisField.isAnalysis()) {
			analysisFields.add(analysisField);
		}
		analysisField.setForeignkey(true);
		return analysisFields;
	}

	@Override
	public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
		// With checkImportable true, a non-importable field throws KDBizException using the
		// display name, or the field name when the display name is blank.
		if (checkImportable && !this.isImportable()) {
			LocaleString dispName = getDisplayName();
			throw new KDBizException(String.format(ResManager.loadKDString("%s不允许导入", "BasedataProp_4", BOS_ENTITY_METADATA),
					StringUtils.isNotBlank(dispName) ? dispName.toString() : this.getName()));
		}

        // A DynamicObject is stored directly, bypassing the model's setValue. A Map contributes
        // only its "id" entry, and the resulting key goes through model.setValue.
        if (value instanceof DynamicObject) {
            setValueFast(dataEntity, value);
        } else {
            if (value instanceof Map) {
                value = ((Map) value).get("id");
            }
            model.setValue(this, (DynamicObject) dataEntity, value);
            //主数据ID
            if(getValueFast(dataEntity)==null && StringUtils.equals(getBaseEntityId(), model.getDataEntityType().getName())) {
				getRefIdProp().setValueFast(dataEntity, value);
			}
        }
	}

	@Override
	@SdkInternal
	protected void afterClone() {
		// Clears the lazy caches and rebinds refIdProp to the property of the same name under the
		// clone's parent, so the clone doesn't keep a reference to the source's companion
		// property.
		super.afterClone();
		dispProp = null;
		editSearchProp = null;
		numberProp = null;
		if (getRefIdProp() != null) {
			setRefIdProp(getParent().getProperties().get(getRefIdProp().getName()));
		}
	}

	@Override
	public int getDbType() {
		return ((DynamicSimpleProperty)getRefIdProp()).getDbType();
	}

	/**
	 * 查找基本属性名称
	 * 
	 * @param nameKey
	 * @param numberKey
	 * @param displayProp
	 * @return 属性名称
	 */
	private String getDisplayPropertyName(String nameKey, String numberKey,String displayProp) {
		// Maps the logical names "number" and "name", matched case-insensitively, to the type's
		// actual property keys. "name" on a type without a name property, and any other name, are
		// returned unchanged.
		if( StringUtils.isNotBlank(displayProp) ) {
			if( NUMBER.equalsIgnoreCase(displayProp) ) {
				return numberKey;
			} else if ( NAME.equalsIgnoreCase(displayProp) ){
				if (StringUtils.isBlank(nameKey)) {
					// 没有名称属性，取原属性名
					return displayProp;
				}
				return nameKey;
			}
		}
		return displayProp;
	}
	/**
	 * 通过当前基础属性表达获取数据属性的值
	 * @param dynamicObject 基础资料
	 * @param propertyNames 属性表达式
	 * @return 属性名与值的映射
	 */
	@SdkInternal
	protected  Map<String , Object> getPropertiesValueMap (DynamicObject dynamicObject, String... propertyNames) {
		// The primary-key name is read directly from the primary key; every other name goes
		// through getDisplayPropertyName. For example, "NAME" is read from the type's name
		// property and stored under the key "NAME".
		BasedataEntityType dt = (BasedataEntityType) dynamicObject.getDataEntityType();
		String nameKey = dt.getNameProperty();
		String numberKey = dt.getNumberProperty();
		Map<String , Object> propertiesValueMap = new HashMap<>();
		for ( String propertyName :  propertyNames ) {
			if (propertyName.equals(dt.getPrimaryKey().getName())) {
				propertiesValueMap.put(propertyName, dt.getPrimaryKey().getValue(dynamicObject));
			}  else {
				String displayPropertyName = getDisplayPropertyName(nameKey, numberKey , propertyName);
				propertiesValueMap.put(propertyName , dt.getProperty(displayPropertyName).getValue(dynamicObject));
			}
		}
		return propertiesValueMap;
	}

	public Object getBindingBasedataValue(Object v, String displayProp) {
		// Always returns a five-slot array: [0] number, [1] name, [2] edit-search text, [3] long
		// number, [4] full name. Input that is not a DynamicObject returns five empty strings.
		Object[] arr = new Object[]{"", "", "", "", ""};
		if(v instanceof  DynamicObject) {
			BasedataEntityType dt = null;
			BasedataProp basedataProp = this;
			// The record's own type is used when it is basedata; otherwise this field's referenced
			// type is assumed.
			if(((DynamicObject) v).getDataEntityType() instanceof BasedataEntityType) {
				dt = (BasedataEntityType) ((DynamicObject) v).getDataEntityType();
			}else {
			    dt = (BasedataEntityType) basedataProp.getComplexType();
            }
			//1.如果动态数据的类型中没有number属性，则arr[0]赋值为空
			arr[0] = getDataByProperty(dt, v,dt.getNumberProperty());
			//2.如果名称属性存在且实际没有值，则arr[1]与arr[0]保持一致，如果不存在则不赋值。
            Object nameValue = getDataByProperty(dt, v, dt.getNameProperty());
            // A type without a name property yields null here, so the name slot repeats the
            // number.
            if(nameValue == null){
                arr[1] = arr[0];
            }else{
                arr[1] = nameValue;
            }
			//分层结构，增加longNumber全编码和fullName全名称赋值
			if (isBaseTreeTpl(dt.getInheritPath())) {
				arr[3] = getDataByProperty(dt, v, "longnumber");
				arr[4] = getDataByProperty(dt, v, "fullname");
			}
			String bosName = dt.getName();
			if (isExtBosOrg(dt.getInheritPath(), bosName)) {
				arr[3] = getDataByPropertyForExtBosOrg(dt, v, "longnumber");
				arr[4] = getDataByPropertyForExtBosOrg(dt, v, "fullname");
			}

			// The edit-search template has its logical names substituted with values. For example,
			// "number name" with number "A01" and name "Cash" becomes "A01 Cash". A blank template
			// uses the number alone.
			if(StringUtils.isNotBlank(getEditSearchProp())) {
				String number = StringUtils.isBlank(arr[0]) ? "" : arr[0].toString();
				String name = StringUtils.isBlank(arr[1]) ? "" : arr[1].toString();
				String longNumber = StringUtils.isBlank(arr[3]) ? "" : arr[3].toString();
				String fullName = StringUtils.isBlank(arr[4]) ? "" : arr[4].toString();
				arr[2] = StringUtils.replaceEach(getEditSearchProp(),new String[]{LONG_NUMBER,FULL_NAME,NUMBER,NAME},new String[]{longNumber,fullName,number, name});
			} else {
				arr[2] = arr[0];
			}
		}
		return arr;
	}

	private boolean isBaseTreeTpl(String inheritPath) {
		// AssistantProp always counts as tree-shaped. Other types need BASE_TREE_TPL as one exact
		// entry of the comma-separated inheritPath.
		if (this instanceof AssistantProp) {
			return true;
		}
		if (StringUtils.isNotBlank(inheritPath)) {
			String[] split = inheritPath.split(",");
			for (String path : split) {
				if (StringUtils.equals(BASE_TREE_TPL, path)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A missing name property returns null so callers can fall back; any other missing key returns
	 * "". Localised values become their current-language string, and null becomes "".
	 */
	private Object getDataByProperty(BasedataEntityType dt, Object data, String key) {
		IDataEntityProperty property = dt.findProperty(key);
		if (property == null) {
			if(key.equals(dt.getNameProperty())) {
				return null;
			} else {
				return "";
			}
		}
		Object value = property.getValueFast(data);
        if(value instanceof ILocaleString) {
            value = ((ILocaleString) value).toString();
        }
		if (value == null) {
			value = "";
		}
		return value;
	}

	private boolean isExtBosOrg(String inheritPath, String name) {
		// Matches the bos_org entity by name, or any type whose inheritPath contains BOS_ORG as a
		// substring.
		if (!StringUtils.equals("bos_org", name) && !StringUtils.contains(inheritPath, BOS_ORG)) {
			return false;
		}
		return true;
	}

	/**
	 * Same missing-property rules as getDataByProperty, but the value comes from the first row of
	 * the record's "structure" collection. "" is returned when that collection is absent or empty.
	 */
	private Object getDataByPropertyForExtBosOrg(BasedataEntityType dt, Object data, String key) {
		IDataEntityProperty property = dt.findProperty(key);
		if (property == null) {
			if(key.equals(dt.getNameProperty())) {
				return null;
			} else {
				return "";
			}
		}

		DynamicObject dy = (DynamicObject) data;
		if (!dy.containsProperty("structure")) {
			return "";
		}

		Object value = dy.getDynamicObjectCollection("structure");
		if(value == null) {
			return "";
		}

		if (dy.getDynamicObjectCollection("structure").size() == 0) {
			return "";
		}

		value = ((DynamicObject) dy.getDynamicObjectCollection("structure").
				get(0)).get(key);

		if(value instanceof ILocaleString) {
			value = ((ILocaleString) value).toString();
		}

		if (value == null) {
			value = "";
		}
		return value;
	}

	@SimplePropertyAttribute
	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * Two basedata fields share a master when their name sets overlap. Each set holds the
	 * referenced type's name plus, for masteridType 2, the entity id of its master property. A
	 * non-basedata argument gives false.
	 */
	public boolean isFromSampleMaster(IDataEntityProperty otherProp) {
		if (!(otherProp instanceof BasedataProp))
			return false;

		Set<String> entityNumbers1 = parseMasterEntity((BasedataProp) otherProp);
		Set<String> entityNumbers2 = parseMasterEntity(this);
		for (String number : entityNumbers1) {
			if (entityNumbers2.contains(number))
				return true;
		}
		return false;
	}

	private Set<String> parseMasterEntity(BasedataProp bdProp) {
		Set<String> entityNumbers = new HashSet<String>();
		if (bdProp.getComplexType() instanceof BasedataEntityType) {
			BasedataEntityType bdType = (BasedataEntityType) bdProp.getComplexType();
			entityNumbers.add(bdType.getName());
			if (bdType.getMasteridType() == 2
					&& StringUtils.isNotBlank(bdType.getMasteridPropName())) {
				IDataEntityProperty masterProp = bdType.findProperty(bdType.getMasteridPropName());
				if (masterProp instanceof MasterBasedataProp)
					entityNumbers.add(((MasterBasedataProp) masterProp).getBaseEntityId());
			}
		}
		return entityNumbers;
	}



	/**
	 * 返回BaseProp属性显示的基础值
	 * 
	 * @param basedataObj
	 *            基础资料对象
	 * @return 属性显示的值
	 */
	@Override
	public Object getBasePropDisplayValue(Object basedataObj) {
		// Records are rendered through the display property; any other stored value is returned as
		// is.
		Object value = getValueFast(basedataObj);
		return value instanceof DynamicObject ? getDisplayValue(value) : value;
	}

	/**
	 * 创建refIDProp
	 * 
	 * @return 按主键类型创建的引用ID属性
	 */
	public DynamicSimpleProperty createRefIDProp() {
		// A String primary key gets a VarcharProp. Any other key type, or a missing key, gets a
		// LongProp.
		DynamicSimpleProperty pRefId;
		ISimpleProperty primaryKey = getComplexType().getPrimaryKey();
		if (primaryKey != null && primaryKey.getPropertyType() == String.class) {
			pRefId = new VarcharProp(true);
		} else {
			pRefId = new LongProp(true);
		}
		return pRefId;
	}

	@Override
	public List<AbstractRule> getFieldRules(FieldRuleArgs args) {
		List<AbstractRule> rules = new ArrayList<>(1);
		IDataEntityProperty triggerProperty = args.getTriggerProperty();
		// Rules come only from a BasedataProp trigger that is mustInput and has a non-blank
		// condition; every other case returns a new empty list.
		if (!(triggerProperty instanceof BasedataProp)) {
			return new ArrayList<AbstractRule>();
		}
		BasedataProp triggerProp = (BasedataProp) triggerProperty;
		String mustCondition = triggerProp.getMustInputCondition();
		if (StringUtils.isBlank(mustCondition) || !triggerProp.isMustInput()) {
			return new ArrayList<AbstractRule>();
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> mustConditionMap = (Map<String, Object>) SerializationUtils.fromJsonString(mustCondition, Map.class);
		Object description = mustConditionMap.get("RuleDescription");
		Object condition = mustConditionMap.get("RuleCondition");
		Object id = mustConditionMap.get("Id");
		// The rule is named after this field but evaluates the trigger's condition. Its true
		// branch sets the field required and its false branch clears that, and both actions share
		// the rule's dependency-field set.
		AbstractRule mustInputConditionRule = new FieldMustInputBR(this.getName(), this.getDisplayName().toString());
		mustInputConditionRule.setSource(args.getSource());
		mustInputConditionRule.setDescription((String) description);
		mustInputConditionRule.setPreCondition((String) condition);
		mustInputConditionRule.setId((String) id);
		mustInputConditionRule.setRET(255);
		mustInputConditionRule.setEnabled(true);
		Set<String> fieldSet = mustInputConditionRule.getDepFldSet();

		List<Map<String, Object>> mustInputRuleActions = new ArrayList<>(10);
		Map<String, Object> mustInputAction = new LinkedHashMap<>(16);
		mustInputAction.put("ret", "255");
		mustInputAction.put("propertyname", this.getName());
		mustInputAction.put("dependencyFields", fieldSet);
		mustInputAction.put("actionId", Uuid16.create().toString());
		mustInputAction.put("class", "kd.bos.entity.rule.SetMustInputAction");
		mustInputAction.put("description", ResManager.loadKDString("字段必录条件控制必录", "BasedataProp_5", BOS_ENTITY_METADATA));
		mustInputRuleActions.add(mustInputAction);
		mustInputConditionRule.setTrueActions(mustInputRuleActions);

		List<Map<String, Object>> notMustInputRuleActions = new ArrayList<>(10);
		Map<String, Object> notMustInputAction = new LinkedHashMap<>(16);
		notMustInputAction.put("ret", "255");
		notMustInputAction.put("propertyname", this.getName());
		notMustInputAction.put("dependencyFields", fieldSet);
		notMustInputAction.put("actionId", Uuid16.create().toString());
		notMustInputAction.put("class", "kd.bos.entity.rule.SetNotMustInputAction");
		notMustInputAction.put("description", ResManager.loadKDString("字段必录条件控制不必录", "BasedataProp_6", BOS_ENTITY_METADATA));
		notMustInputRuleActions.add(notMustInputAction);
		mustInputConditionRule.setFalseActions(notMustInputRuleActions);
		rules.add(mustInputConditionRule);

		return rules;
	}
	
	/*
	 * 验证基础资料是否属于当前用户的权限资料范围
	 * @param model 模型服务
	 * @param value 需要检验的动态类型
	 * @param dataEntity 实体对象
	 */
	private Object verifyBDRight(IDataModel model, Object value, DynamicObject dataEntity) {
		// Runs only when the context flag DefaultValue_VerifyBDRight is Boolean true. Base-data
		// filters and the user's data rule are combined with a primary-key filter and the record
		// is reloaded under them. No match turns the value into null; a match replaces it with the
		// loaded record.
		try{
			try (EntityTraceSpan span = EntityTracer.create("BasedataProp", "verifyBDRight")) {
				Object needverify = model.getContextVariable("DefaultValue_VerifyBDRight");
				span.addLocaleTag("originValue", value);
				span.addLocaleTag("needverify", needverify);
				if (value != null && needverify instanceof Boolean && (Boolean) needverify) {
					DynamicObjectType dt = (DynamicObjectType) getComplexType(dataEntity);
					Object pkValue = null;
					if (value instanceof DynamicObject) {
						pkValue = ((DynamicObject) value).getPkValue();
					}
					else {
						pkValue = convertPKValueType(dt, value);
					}
					if (pkValue != null) {
						QFilter idQFilter = new QFilter(dt.getPrimaryKey().getName(), "=", pkValue);
						span.addLocaleTag("idQFilter", idQFilter);
						List<QFilter> filters = new ArrayList<>(10);
						String appId = (String) model.getContextVariable("CUR_APP_ID");
						String permissionItemId = (String) model.getContextVariable("CUR_PERMISSION_ITEM_ID");
						filters.addAll(FilterUtil.buildBaseDataPropertyQFilters(model, getBaseEntityId(), this, appId, permissionItemId, idQFilter));
						PermissionService permissionService = (PermissionService) ServiceFactory.getService(PermissionService.class);
						Map<String, Object> ruleForBdParam = new HashMap<>(16);
						// ItemClassProp passes its base entity id as itemClassType, and any
						// CUSTOM_PARAM map from the model context is merged into the permission
						// parameters.
						if (this instanceof ItemClassProp) {
							ruleForBdParam.put("itemClassType", getBaseEntityId());
						}
						if (model.getContextVariable("CUSTOM_PARAM") != null) {
							ruleForBdParam.putAll((Map<String, Object>) model.getContextVariable("CUSTOM_PARAM"));
						}
						span.addLocaleTag("ruleForBdParam", ruleForBdParam);
						List<Long> paramUseOrgId = BaseDataUtils.getParamUseOrgId(model, this);
						span.addLocaleTag("paramUseOrgId", paramUseOrgId);
						filters.add(permissionService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId,
								model.getDataEntityType(), this.getName(), permissionItemId, paramUseOrgId, ruleForBdParam));
						if (!CollectionUtils.isEmpty(filters)) {
							// 增加主键值的过滤
							filters.add(idQFilter);
							Map<Object, DynamicObject> datas = model.loadReferenceDataBatch(dt
									, filters);
							if (CollectionUtils.isEmpty(datas)) {
								value = null;
							}else {
								value = datas.values().iterator().next();
							}
							span.addLocaleTag("filters", filters);
							span.addLocaleTag("value", value);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure during the check is logged and swallowed, and the method returns the
			// value as it stood.
			log.error("BasedataProp.verifyBDRight", e);
		}
		return value;
	}
}
