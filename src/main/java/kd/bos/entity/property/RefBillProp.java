/*
 * Models a field whose value is an object of a referenced bill entity type, identified by a key
 * that is kept in a separate sibling property. Every assignment through setValueFast writes that
 * key into refIdProp first, then nulls each relation-controlled property, and only then stores the
 * object. setFieldValue and setFieldValueForWebApi turn raw keys, maps or objects into a loaded
 * object before storing it. The same referenced type also drives the field's required-value
 * validator, its filter and analysis field lists, its tree nodes and its conditional must-input
 * rule. The number and display properties are resolved lazily and cached, and afterClone resets
 * those caches so a clone re-resolves them.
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
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.FieldMustInputBR;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * Field property holding a referenced bill object; the constructor marks it dbIgnore, so the
 * object column is not persisted and the key lives in refIdProp.
 */
@KSObject
public class RefBillProp extends DynamicComplexProperty implements IValidatorHanlder, IRefBillField, ICompareTypeConfig,
		IFieldRuleHandle {
	private static final String NUMBER = "billno";
	private final static String BOS_ENTITY_METADATA = "bos-entity-metadata";
	private static final String NAME = "name";
	/**
	 * Starts as "billno"; afterClone sets it to null, after which getNumberProp re-derives it from
	 * the bill-number property of the referenced type.
	 */
	private String numberProp = NUMBER;
	private String orgProp;
	private String displayProp = NAME;
	private String editSearchProp = NUMBER;
	private String lookupProp;
	/**
	 * Lazily filled by getNumbProp and cleared by nothing except construction; afterClone resets
	 * only dispProp.
	 */
	private IDataEntityProperty numbProp;
	private IDataEntityProperty dispProp;
	/**
	 * Sibling simple property that stores the referenced key; when it is null, setRefId does
	 * nothing and validators fall back to a plain empty-check comparator.
	 */
	private IDataEntityProperty refIdProp;
	private String billEntityId;
	private boolean ignoreRefCheck = false;
	private int features;
	/**
	 * Passed unchanged to FilterMetadata.getCompareTypes by getCompareTypes.
	 */
	protected String compareGroupID = "0,1,2";
	private String layoutId = "";

	private boolean groupControl;

	/** 默认比较类型ID */
	protected String defaultCompareTypeId = "67";

	/** 默认多比较类型ID */
	protected String defaultMultiCompareTypeId = "17";

	
	/** 是否必录 */
	private boolean mustInput;
	
	/**
	 * JSON text read by getFieldRules, which expects keys RuleDescription, RuleCondition and Id.
	 */
	private String mustInputCondition;
	
	/**
	 * 过滤控件用的组件类型
	 */
	protected String filterControlType = "basedata";

	private static Log log = LogFactory.getLog("ComplexAndObjectTypeLogger");

	/**
	 * Transient, so Java serialization of this property does not carry the compare-type
	 * configuration.
	 */
	private transient CompareTypeConfig compareTypeConfig;
	
	/**
	 * 关联控制的属性，赋值时会被清空
	 */
	private List<IDataEntityProperty> relationControlledProp;
	
	private boolean supportQingAnalysis = true; 

	private static final long serialVersionUID = 752854864169032144L;
	
	@Override
	@SimplePropertyAttribute(name = "SupportQingAnalysis")
	@DefaultValueAttribute("true")
	public boolean isSupportQingAnalysis() {
		return supportQingAnalysis;
	}

	@Override
	public void setSupportQingAnalysis(boolean value) {
		this.supportQingAnalysis = value;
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
	public void setFilterControlType(String filterControlType) {
		this.filterControlType = filterControlType;
	}

	@Override
	public String getFilterControlType() {
		return this.filterControlType;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "MustInput")
	public boolean isMustInput() {
		return this.mustInput;
	}

	@KSMethod
	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	@Override
	@KSMethod
	@SimplePropertyAttribute
	public int getFeatures() {
		return this.features;
	}

	@Override
	public void setFeatures(int features) {
		this.features = features;
	}

	/**
	 * The object itself is never written as a column; list capacity 10 is only an initial size.
	 */
	public RefBillProp() {
		setDbIgnore(true);
		relationControlledProp = new ArrayList<>(10);
	}

	@Override
	public String getCompareGroupID() {
		return this.compareGroupID;
	}

	@Override
	public void setCompareGroupID(String compareGroupID) {
		this.compareGroupID = compareGroupID;
	}

	@Override
	public String getDefaultCompareTypeId() {
		return this.defaultCompareTypeId;
	}

	@Override
	public void setDefaultCompareTypeId(String defaultCompareTypeId) {
		this.defaultCompareTypeId = defaultCompareTypeId;
	}

	@Override
	public String getDefaultMultiCompareTypeId() {
		return this.defaultMultiCompareTypeId;
	}

	@Override
	public void setDefaultMultiCompareTypeId(String defaultMultiCompareTypeId) {
		this.defaultMultiCompareTypeId = defaultMultiCompareTypeId;
	}

	@Override
	@KSMethod
	@SimplePropertyAttribute(name = "DbIgnore")
	@DefaultValueAttribute("true")
	public boolean isDbIgnore() {
		return super.isDbIgnore();
	}

	/**
	 * 引用单据的元数据Id
	 */
	@Override
	@KSMethod
	@SimplePropertyAttribute
	public String getBillEntityId() {
		return this.billEntityId;
	}

	/**
	 * 设置引用单据的元数据Id
	 */
	public void setBillEntityId(String baseEntityName) {
		this.billEntityId = baseEntityName;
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
		return this.orgProp;
	}

	public void setOrgProp(String orgProp) {
		this.orgProp = orgProp;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "GroupControl")
	public boolean isGroupControl() {
		return this.groupControl;
	}

	@Override
	public void setGroupControl(boolean groupControl) {
		this.groupControl = groupControl;
	}

	/**
	 * 编号字段
	 */

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("billno")
	public String getNumberProp() {
		// Lazy fallback: when numberProp was cleared, the name comes from getNumbProp; if that is
		// also null the method returns null.
		if (numberProp == null) {
			IDataEntityProperty numProp = getNumbProp();
			if (numProp != null) {
				numberProp = numProp.getName();
			}
		}
		return numberProp;
	}

	public void setNumberProp(String numberProp) {
		this.numberProp = numberProp;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getLookupProp() {
		return lookupProp;
	}

	public void setLookupProp(String lookupProp) {
		this.lookupProp = lookupProp;
	}

	@Override
	public Class<?> getPropertyType() {
		return ((DynamicObjectType) getComplexType()).getClrType();
	}

	/**
	 * 显示字段
	 */

	@Override
	@KSMethod
	public IDataEntityProperty getDispProp() {
		// Resolved from the referenced type's bill-number key, the same lookup as getNumbProp, so
		// the display value is the bill number; it requires the complex type to be a
		// BillEntityType.
		if (dispProp == null) {
			BillEntityType type = ((BillEntityType) getComplexType());
			dispProp = type.getProperties().get(type.getBillNo());
		}
		return dispProp;
	}

	/**
	 * 编号属性
	 */
	@KSMethod
	public IDataEntityProperty getNumbProp() {
		if (numbProp == null) {
			BillEntityType type = ((BillEntityType) getComplexType());
			numbProp = type.getProperties().get(type.getBillNo());
		}
		return numbProp;
	}

	@KSMethod
	@SimplePropertyAttribute
	@DefaultValueAttribute("billno")
	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	/**
	 * 获得显示属性的值
	 */

	public String getDisplayValue(Object basedataObj) {
		// Returns null both for a null object and for a null display value; otherwise the value's
		// toString.
		if (basedataObj == null) {
			return null;
		}

		Object disValue = getDispProp().getValue(basedataObj);

		if (disValue != null) {
			return disValue.toString();
		}

		return null;
	}

	private boolean showOnlyAudited = true;

	@Override
	@SimplePropertyAttribute(name = "ShowOnlyAudited")
	@DefaultValueAttribute("true")
	public boolean isShowOnlyAudited() {
		return showOnlyAudited;
	}

	public void setShowOnlyAudited(boolean showOnlyAudited) {
		this.showOnlyAudited = showOnlyAudited;
	}

	@SimplePropertyAttribute(name = "IgnoreRefCheck")
	public boolean isIgnoreRefCheck() {
		return this.ignoreRefCheck;
	}

	public void setIgnoreRefCheck(boolean ignoreRefCheck) {
		this.ignoreRefCheck = ignoreRefCheck;
	}
	
	/**
	 * 返回关联控制的属性
	 */
	@KSMethod
	public List<IDataEntityProperty> getRelationControlledProp() {
       return this.relationControlledProp;
	}
	
	/**
	 * 添加关联控制的属性
	 */
	public void addRelationControlledProp(IDataEntityProperty prop) {
		relationControlledProp.add(prop);
	}

	@Override
	@KSMethod
	public IDataEntityType getComplexType() {
		return super.getComplexType();
	}

	@Override
	@KSMethod
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		// Null or an empty string clears the field through setValueFast, which also resets
		// refIdProp to "" or 0 and clears related properties.
		Object pkValue = null;
		if (value == null || (value instanceof String && ((String) value).isEmpty())) {
			setValueFast(dataEntity, null);
		} else {
			DynamicObjectType dt = (DynamicObjectType) getComplexType(dataEntity);
			DynamicObject dynamicObject = null;
			// A raw key is first converted to the referenced primary-key type, e.g. "1001" becomes
			// 1001L for a long key.
			if (!(value instanceof DynamicObject)) {
				pkValue = convertPKValueType(dt, value);
				// A key that counts as empty under getValueComparator leaves the field untouched
				// rather than clearing it.
				if (pkValue == null || getValueComparator().compareValue(pkValue)) {
					return;
				}
				// Loads through the model in a one-key batch; if no row matches, dynamicObject
				// stays null and the method returns at the null check without changing the field.
				Map<Object, DynamicObject> mapObjects = model.loadReferenceDataBatch(dt, new Object[] { pkValue });
				dynamicObject = mapObjects.get(pkValue);
			} else {
				dynamicObject = (DynamicObject) value;
				// A passed object whose type extend name differs (ignoring case) from the field's
				// type is either rejected or replaced by a reload of the declared type.
				if (dt != null) {
					String complexType = dt.getExtendName();
					String objectType = dynamicObject.getDynamicObjectType().getExtendName();
					if (!StringUtils.equalsIgnoreCase(complexType, objectType)) {
						// Rejection happens only when the JVM system property
						// checkBasePropSetValue is exactly "true".
						String checkBasePropSetValue = System.getProperty("checkBasePropSetValue");
						if ("true".equals(checkBasePropSetValue)) {
							// Throwing and catching here captures a stack trace so the logged
							// message shows the calling path; a new RuntimeException carrying that
							// message is then thrown.
							try {
								throw new RuntimeException(
										ResManager.loadKDString("引用单据不合法赋值", "RefBillProp_0", BOS_ENTITY_METADATA));
							} catch (RuntimeException e) {
								StringWriter stringWriter = new StringWriter();
								e.printStackTrace(new PrintWriter(stringWriter));
								String msg = String.format(
										ResManager.loadKDString(
												"实体：%1$s, 引用单据赋值时，传入的动态值类型：%2$s 不等于 实际动态值类型:%3$s%4$s%5$s",
												"RefBillProp_3", BOS_ENTITY_METADATA),
										model.getDataEntityType().getName(), objectType, complexType,
										System.getProperty("line.separator"), stringWriter.getBuffer().toString());
								log.error(msg);
								throw new RuntimeException(String.format(ResManager.loadKDString("引用单据不合法赋值%s", "RefBillProp_4", BOS_ENTITY_METADATA),
										System.getProperty("line.separator") + msg));
							}
						}
						// With a null key no reload is possible, so the mismatched object is
						// stored as given.
						if (dynamicObject.getPkValue() != null) {
							pkValue = dynamicObject.getPkValue();
							Map<Object, DynamicObject> mapObjects = model.loadReferenceDataBatch(dt, new Object[] { pkValue });
							dynamicObject = mapObjects.get(pkValue);
						}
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
	 * 设置属性值
	 *
	 */
	@Override
	public void setValueFast(Object dataEntity, Object value) {
	    // Order matters: the key is synced and dependent properties cleared before the object is
	    // stored, so every path that assigns the object keeps refIdProp consistent with it.
	    setRefId(dataEntity, value);
		setFlexId(dataEntity);
		super.setValueFast(dataEntity, value);
	}



	/**
	 * 将传入的主键值转换成对应的数据库字段属性类型的值
	 */
	public Object convertPKValueType(DynamicObjectType refType, Object pkValue) {
		// Null input is returned as null; callers in this class only pass non-null values.
		if (pkValue == null) {
			return pkValue;
		}

		Object pkValue2;
		// String to long key: "42" gives 42L and a blank string gives 0L; a non-numeric string
		// makes Long.parseLong throw NumberFormatException.
		if (pkValue.getClass() == String.class && refType.getPrimaryKey() instanceof LongProp) {
			pkValue2 = StringUtils.isBlank(pkValue) ? 0L : Long.parseLong((String) pkValue);
		} else if (pkValue.getClass() == Integer.class && refType.getPrimaryKey() instanceof LongProp) {
			pkValue2 = Long.parseLong(String.valueOf(pkValue));
		} else if (pkValue.getClass() != String.class && refType.getPrimaryKey() instanceof VarcharProp) {
			pkValue2 = pkValue.toString();
		} else if (pkValue.getClass() == String.class && refType.getPrimaryKey() instanceof VarcharProp) {
			pkValue2 = pkValue;
		} else {
			pkValue2 = pkValue;
		}

		return pkValue2;
	}
	
	private void setRefId(Object dataEntity, Object value) {
		if (getRefIdProp() == null) {
			return;
		}
		// An object writes its primary key; null writes "" for a string key type and 0 otherwise;
		// any other value leaves refIdProp as it was.
		if (value instanceof DynamicObject) {
			DynamicObject dynamicObject = (DynamicObject) value;
			getRefIdProp().setValueFast(dataEntity, dynamicObject.getPkValue());
		} else if (value == null) {
			DynamicObjectType dt = (DynamicObjectType) getComplexType();
			if (dt.getPrimaryKey().getPropertyType().equals(String.class)) {
				getRefIdProp().setValueFast(dataEntity, "");
			} else {
				getRefIdProp().setValueFast(dataEntity, 0);
			}
		}
	}
	
	/**
	 * Nulls every relation-controlled property on the same data entity; an empty or missing list
	 * is a no-op.
	 */
	private void setFlexId(Object dataEntity) {
		//清空关联控制属性的值
		List<IDataEntityProperty> relationProp = getRelationControlledProp();
		if (relationProp == null || relationProp.isEmpty()) {
			 return;
		}
		for (IDataEntityProperty prop : relationProp) {
			prop.setValueFast(dataEntity, null);
		}
	}

	/**
	 * 获取引用Id属性
	 *
	 */

	@KSMethod
	public IDataEntityProperty getRefIdProp() {
		return refIdProp;
	}

	/**
	 * 设置引用Id属性
	 *
	 */

	public void setRefIdProp(IDataEntityProperty refIdProp) {
		this.refIdProp = refIdProp;
	}

	@Override
	public DynamicProperty getCompareProp() {
		// Validation and comparison work on the stored key, so this cast requires refIdProp to be
		// a DynamicProperty.
		return (DynamicProperty) getRefIdProp();
	}

	/**
	 * 获得属性空值比较器
	 */
	@Override
	public IValueComparator getValueComparator() {
		// Reuses the key property's own empty-value rule when it has one; otherwise a value is
		// empty only when it is null or its text is empty.
		if (getRefIdProp() instanceof IValidatorHanlder) {
			return ((IValidatorHanlder) getRefIdProp()).getValueComparator();
		} else {
			return (o) -> o == null || (o != null && StringUtils.isEmpty(o.toString()));
		}
	}

	@Override
	public List<AbstractValidator> getValidators() {
		// Returns an empty list unless mustInput is set; then one RequiredValidator checks the key
		// property using getValueComparator.
		List<AbstractValidator> defaultValidators = new ArrayList<>();

		if (mustInput) {
			DynamicProperty refProp = getCompareProp();
			// The must-input condition is copied onto the key property before the validator is
			// built, so the key property carries the same condition.
			if (refProp instanceof IFieldRuleHandle) {
				((IFieldRuleHandle) refProp).setMustInputCondition(getMustInputCondition());
			}
			RequiredValidator requiredValidator = new RequiredValidator(refProp, getName(),
					getDisplayName().toString(), getValueComparator());
			defaultValidators.add(requiredValidator);

		}

		return defaultValidators;

	}

	@Override
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {

		// RefBillProp不设置默认值

	}

	@Override
	public boolean isSysField() {
		return false;
	}

	@Override
	public List<CompareType> getCompareTypes() {
		// The compare types depend only on compareGroupID, not on the referenced type.
		return FilterMetadata.get().getCompareTypes(this.compareGroupID);
	}

	/**
	 * 构造树形组件用的节点树
	 */
	@Override
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode) {
		return createEntityTreeNodes(parentEntityTreeNode, true);
	}

	/**
	 * 构造树形组件用的节点树
	 *
	 * @param
	 *            isAllNode 是否是所有节点（true：所有节点，false：别名非空的节点）
	 */
	@Override
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isAllNode) {
		// Returns an empty list when the referenced type is null, or when only aliased nodes are
		// wanted and this field has a blank alias.
		List<Map<String, Object>> cols = new ArrayList<>();
		MainEntityType bdType = (MainEntityType) getComplexType();
		if (bdType != null && (isAllNode || !StringUtils.isBlank(this.getAlias()))) {
			String nameKey = "";
			String numberKey = "";
			// Both keys are the bill-number field, so at the last level only that field is
			// expanded.
			if (bdType instanceof BillEntityType) {
				BillEntityType dt = (BillEntityType) bdType;
				nameKey = dt.getBillNo();
				numberKey = dt.getBillNo();
			}
			Map<String, IDataEntityProperty> fields = bdType.getAllFields();
			// The node for this field inherits multi-basedata mode from its parent; every other
			// parent kind yields plain basedata.
			EntityTreeNode entityTreeNode = new EntityTreeNode(this.getName(), this.getDisplayName().toString(),
					parentEntityTreeNode.getTreeNodeKey(), parentEntityTreeNode.getTreeNodeName(),
					parentEntityTreeNode.isEntry(), true,
					parentEntityTreeNode.getBasedataTypeEnum() == BasedataTypeEnum.MulBaseData
							? BasedataTypeEnum.MulBaseData
							: BasedataTypeEnum.BaseData,
					this.getBillEntityId());
			entityTreeNode.setFieldPropAliasEmpty(StringUtils.isBlank(getAlias()));
			for (IDataEntityProperty refProp : fields.values()) {
				// Compares the depth of the new node's dot-separated key with the parent's level
				// minus one; e.g. a key with two segments under a parent of level 3 counts as the
				// last level.
				boolean isLastLevel = entityTreeNode.getTreeNodeKey()
						.split("\\.").length == parentEntityTreeNode.getLevel() - 1;
				// Reads as (last level and the bill-number field) or not last level: above the
				// last level every field is expanded.
				if (isLastLevel && (nameKey.equals(refProp.getName()) || numberKey.equals(refProp.getName()))
						|| !isLastLevel) {
					if (refProp instanceof IFieldHandle) {
						// Fields whose parent is an entry type are skipped, so only header-level
						// fields contribute child nodes.
						if(!(refProp.getParent() instanceof EntryType)){
							cols.addAll(((IFieldHandle) refProp).createEntityTreeNodes(entityTreeNode, isAllNode));
						}

					}
				}
			}
			return cols;
		} else {
			return cols;
		}

	}

	@Override
	public FilterField createFilterField(MainEntityType mainType, String refPropKey) {
		IDataEntityProperty refProp1 = null;
		IDataEntityProperty refProp2 = null;
		String refEntityId = this.getBillEntityId();
		// The key is dot-separated: segment 1 names a property of the referenced bill, and later
		// segments step into one more referenced entity; refEntityId ends as the name of the
		// deepest entity reached.
		String[] keys = refPropKey.split("\\.");
		if (keys.length > 1) { // 二级引用字段
			BillEntityType bdType1 = (BillEntityType) getComplexType();
			refProp1 = bdType1.findProperty(keys[1]);
			refEntityId = bdType1.getName();
			// A second level is followed only for basedata-style fields and only with at least
			// three segments.
			if (refProp1 instanceof IBasedataField && keys.length > 2) {
				BillEntityType bdType2 = null;
				if (refProp1 instanceof RefBillProp) {
					bdType2 = (BillEntityType) ((IBasedataField) refProp1).getComplexType();
					refProp2 = bdType2.findProperty(keys[2]);
					refEntityId = bdType2.getName();
				} else if (refProp1 instanceof MulBasedataProp && keys.length > 3) {
					DynamicObjectType dynamicCollectionItemPropertyType = ((MulBasedataProp) refProp1)
							.getDynamicCollectionItemPropertyType();
					bdType2 = (BillEntityType) ((RefBillProp) (dynamicCollectionItemPropertyType.getProperty(keys[2])))
							.getComplexType();
					refProp2 = bdType2.findProperty(keys[3]);
					refEntityId = bdType2.getName();
				}
			}

		}
		// With a single segment both sub-properties stay null and the filter targets this field
		// with the billEntityId.
		FilterField filterField = new FilterField(mainType, this, refProp1, refProp2, refEntityId);

		return filterField;
	}

	@Override
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> filterFields = new ArrayList<>();
		MainEntityType bdType1 = (MainEntityType) getComplexType();
		if (bdType1 == null) {
			return filterFields;
		}
		for (IDataEntityProperty refProp1 : bdType1.getAllFields().values()) {
			String refEntityId = bdType1.getName();
			if (refProp1 instanceof FieldProp) {
				FilterField filterField = new FilterField(mainType, this, refProp1, null, refEntityId);
				filterFields.add(filterField);
			} else if (refProp1 instanceof RefBillProp) {
				// 二级引用单据
				BillEntityType bdType2 = (BillEntityType) ((RefBillProp) refProp1).getComplexType();
				refEntityId = bdType2.getName();
				for (IDataEntityProperty refProp2 : bdType2.getAllFields().values()) {
					FilterField filterField = new FilterField(mainType, this, refProp1, refProp2, refEntityId);
					filterFields.add(filterField);
				}

			}
		}

		return filterFields;
	}

	@Override
	public AnalysisField createAnalysisField(MainEntityType mainType, String refPropKey) {
		IDataEntityProperty refProp1 = null;
		IDataEntityProperty refProp2 = null;
		String refEntityId = this.getBillEntityId();
		String[] keys = refPropKey.split("\\.");
		if (keys.length > 1) { // 二级引用字段
			BillEntityType bdType1 = (BillEntityType) getComplexType();
			refProp1 = bdType1.findProperty(keys[1]);
			refEntityId = bdType1.getName();
			if (refProp1 instanceof RefBillProp && keys.length > 2) {
				BillEntityType bdType2 = (BillEntityType) ((RefBillProp) refProp1).getComplexType();
				refProp2 = bdType2.findProperty(keys[2]);
				refEntityId = bdType2.getName();
			}
		}
		AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, refProp2, refEntityId);

		return analysisField;
	}

	@Override
	public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
		List<AnalysisField> analysisFields = new ArrayList<>();
		MainEntityType bdType1 = (MainEntityType) getComplexType();
		if (bdType1 == null) {
			return analysisFields;
		}
		for (IDataEntityProperty refProp1 : bdType1.getAllFields().values()) {
			String refEntityId = bdType1.getName();
			// Skips fields whose parent is not the referenced entity itself, such as fields owned
			// by its entries.
			if (!refEntityId.equals(refProp1.getParent().getName())) {  //只取本级实体的字段
                continue;
            }

			if (refProp1 instanceof FieldProp) {
				AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, null, refEntityId);
				if (analysisField.isAnalysis()) {
					analysisFields.add(analysisField);
				}
			} else if (refProp1 instanceof RefBillProp) {
				// 二级引用单据
				BillEntityType bdType2 = (BillEntityType) ((RefBillProp) refProp1).getComplexType();
				refEntityId = bdType2.getName();
				for (IDataEntityProperty refProp2 : bdType2.getAllFields().values()) {
                    AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, refProp2, refEntityId);
                    if (analysisField.isAnalysis()) {
                        analysisFields.add(analysisField);
                    }
				}
				// 二级主键
				AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, bdType2.getPrimaryKey(), refEntityId);
				if (analysisField.isAnalysis()) {
					analysisFields.add(analysisField);
				}
				analysisField.setForeignkey(true);

			}
		}

		// 本级主键
		String refEntityId = bdType1.getName();
		// The referenced type's own primary key is appended last, after all field-derived entries.
		AnalysisField analysisField = new AnalysisField(mainType, this, bdType1.getPrimaryKey(), null, refEntityId);

		if (analysisField.isAnalysis()) {
			analysisFields.add(analysisField);
		}

		analysisField.setForeignkey(true);

		return analysisFields;
	}

	@Override
	public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
		if (checkImportable && !this.isImportable()) {
			LocaleString dispName = this.getDisplayName();
			throw new KDBizException(String.format(ResManager.loadKDString("%s不允许导入", "RefBillProp_5", BOS_ENTITY_METADATA),
					StringUtils.isNotBlank(dispName) ? dispName.toString() : this.getName()));
		}
		// An object is stored directly, skipping any lookup or type check.
		if (value instanceof DynamicObject) {
			setValueFast(dataEntity, value);
			return;
		}
		// 先把id取出来
		if (value instanceof Map) {
			// A map is reduced to its "id" entry, which then goes through the model like any raw
			// key.
			value = ((Map<?, ?>) value).get("id");
		}
		model.setValue(this, (DynamicObject) dataEntity, value);
		// When the model left the field null and the field references the model's own entity, the
		// raw value is written straight into the key property.
		if (getValueFast(dataEntity) == null && StringUtils.equals(getBillEntityId(), model.getDataEntityType().getName())) {
			getRefIdProp().setValueFast(dataEntity, value);
		}
	}

	
	@Override
    protected void afterClone() {
		super.afterClone();
		this.dispProp = null;
		this.editSearchProp = null;
		this.numberProp = null;
		if(this.getRefIdProp() != null){
			this.setRefIdProp((IDataEntityProperty) getParent().getProperties().get((this.getRefIdProp().getName())));
		}
    }

	@Override
	public int getDbType() {
		// The column type comes from the key property, which must be a DynamicSimpleProperty here.
		return ((DynamicSimpleProperty) getRefIdProp()).getDbType();
	}

	/**
	 * 获取显示属性名
	 */
	private String getDisplayPropertyName(String nameKey, String numberKey, String displayProp) {
		// "billno" (any case) maps to numberKey; "name" maps to nameKey unless that is blank; any
		// other name, or a blank one, is returned as given.
		if (StringUtils.isNotBlank(displayProp)) {
			if (NUMBER.equalsIgnoreCase(displayProp)) {
				return numberKey;
			} else if (NAME.equalsIgnoreCase(displayProp)) {
				if (StringUtils.isBlank(nameKey)) {
					return displayProp;
				} else {
					return nameKey;
				}
			} else {
				return displayProp;
			}
		}
		return displayProp;
	}

	/**
	 * 获取参照对应单据的属性值
	 */
	protected Map<String, Object> getPropertiesValueMap(DynamicObject dynamicObject, String... propertyNames) {
		// Both keys are the bill-number field, so requesting "billno" or "name" reads the same
		// property.
		BillEntityType dt = (BillEntityType) dynamicObject.getDataEntityType();
		String nameKey = dt.getBillNo();
		String numberKey = dt.getBillNo();
		Map<String, Object> propertiesValueMap = new HashMap<>();
		for (String propertyName : propertyNames) {
			// The primary key is read by its own name without the display-name mapping.
			if (propertyName.equals(dt.getPrimaryKey().getName())) {
				propertiesValueMap.put(propertyName, dt.getPrimaryKey().getValue(dynamicObject));
				continue;
			}
			String displayPropertyName = getDisplayPropertyName(nameKey, numberKey, propertyName);
			propertiesValueMap.put(propertyName, dt.getProperty(displayPropertyName).getValue(dynamicObject));
		}
		return propertiesValueMap;
	}

	/**
	 * Returns a three-element array of number, name and search text; input that is not a
	 * DynamicObject yields three empty strings.
	 */
	public Object getBindingRefBillValue(Object v, String displayProp) {
		Object[] arr = new Object[] { "", "", "" };
		if (v instanceof DynamicObject) {
			BillEntityType dt = null;
			if (((DynamicObject) v).getDataEntityType() instanceof BillEntityType) {
				dt = (BillEntityType) ((DynamicObject) v).getDataEntityType();
			} else {// 数据类型不是单据类型时取引用类型
				// An object whose type is not a bill type is read through this field's referenced
				// type instead.
				dt = (BillEntityType) getComplexType();
			}
			String nameKey = dt.getBillNo();
			String numberKey = dt.getBillNo();
			// billno
			IDataEntityProperty p1 = dt.findProperty(numberKey);
			if (p1 != null) {
				arr[0] = p1.getValueFast(v);
				if(arr[0] == null){
					arr[0] = "";
				}
			} else {
				// Falls back to the numberProp field itself, not getNumberProp, so a value cleared
				// by afterClone is not re-derived here.
				p1 = dt.findProperty(this.numberProp);
				if (p1 != null) {
					arr[0] = p1.getValueFast(v);
					if(arr[0] == null){
						arr[0] = "";
					}
				}
			}

			// name
			IDataEntityProperty p2 = dt.findProperty(nameKey);
			if (p2 == null) {
				// Without a name property the name slot copies the number slot.
				arr[1] = arr[0];
			} else {
				arr[1] = p2.getValueFast(v);
				if (arr[1] instanceof ILocaleString) {
					arr[1] = arr[1].toString();
				}
				if(arr[1] == null){
					arr[1] = "";
				}
			}

			// The search text fills the editSearchProp template by replacing "billno" and "name";
			// e.g. template "billno-name" with number "B1" and name "N1" gives "B1-N1". A blank
			// template, as after afterClone, falls back to the number.
			if (StringUtils.isNotBlank(this.getEditSearchProp())) {
				String number = StringUtils.isBlank(arr[0]) ? "" : arr[0].toString();
				String name = StringUtils.isBlank(arr[1]) ? "" : arr[1].toString();
				arr[2] = StringUtils.replaceEach(this.getEditSearchProp(), new String[] {"billno","name"}, new String[] {number,name});
			} else {
				arr[2] = arr[0];
			}
		}
		return arr;

	}

	@SimplePropertyAttribute
	public String getLayoutId() {
		return this.layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * 判断两个参照值是否来源是同一个主数据实体
	 */

	public boolean isFromSampleMaster(IDataEntityProperty otherProp) {
		// True only when both fields reference bill types with the same entity name, since each
		// set holds at most one name.
		if (!(otherProp instanceof RefBillProp)) {
			return false;
		}
		Set<String> entityNumbers1 = parseMasterEntity((RefBillProp) otherProp);
		Set<String> entityNumbers2 = parseMasterEntity(this);

		for (String number : entityNumbers1) {
			if (entityNumbers2.contains(number)) {
				return true;
			}
		}
		return false;
	}

	private Set<String> parseMasterEntity(RefBillProp bdProp) {
		Set<String> entityNumbers = new HashSet<String>();
		if (bdProp.getComplexType() instanceof BillEntityType) {
			BillEntityType bdType = (BillEntityType) bdProp.getComplexType();
			entityNumbers.add(bdType.getName());
		}
		return entityNumbers;
	}

	@Override
	public Object getBasePropDisplayValue(Object basedataObj) {
		Object value = getValueFast(basedataObj);
		return value instanceof DynamicObject ? getDisplayValue(value) : value;
	}

	/**
	 * A string primary key yields a varchar key property; a null key or any other type yields a
	 * long one.
	 */
	public DynamicSimpleProperty createRefIDProp() {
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
	public String getBillStatus() {
		// Returns an empty string when the referenced type is not a bill type.
		String billStatus = "";
		if (this.getDynamicComplexPropertyType() instanceof BillEntityType) {
			billStatus = ((BillEntityType) this.getDynamicComplexPropertyType()).getBillStatus();
		}
		return billStatus;
	}
	
	@Override
	@KSMethod
	@SimplePropertyAttribute(name = "MustInputCondition")
	public String getMustInputCondition() {
		return this.mustInputCondition;
	}

	@Override
	public void setMustInputCondition(String mustInputCondition) {
		this.mustInputCondition = mustInputCondition;
	}

	@Override
	public List<AbstractRule> getFieldRules(FieldRuleArgs args) {
		List<AbstractRule> rules = new ArrayList<>(1);
		IDataEntityProperty triggerProperty = args.getTriggerProperty();



		if (!(triggerProperty instanceof RefBillProp)) {
			return new ArrayList();
		}
		RefBillProp triggerProp = (RefBillProp) triggerProperty;
		String mustCondition = triggerProp.getMustInputCondition();

		if (StringUtils.isBlank(mustCondition) || !triggerProp.isMustInput()) {
			return new ArrayList();
		}


		// The JSON values read below are cast to String, so a non-string value there throws
		// ClassCastException.
		Map<String, Object> mustConditionMap = (Map<String, Object>) SerializationUtils
				.fromJsonString(mustCondition, Map.class);


		// 添加字段必录条件控制规则
		Object description = mustConditionMap.get("RuleDescription");
		Object condition = mustConditionMap.get("RuleCondition");
		Object id = mustConditionMap.get("Id");

		// The rule targets this field by name, while the condition comes from the trigger
		// property.
		AbstractRule mustInputConditionRule = new FieldMustInputBR(this.getName(), this.getDisplayName().toString());

		mustInputConditionRule.setSource(args.getSource());
		mustInputConditionRule.setDescription((String) description);
		mustInputConditionRule.setPreCondition((String) condition);
		mustInputConditionRule.setId((String) id);
		mustInputConditionRule.setRET(255);
		mustInputConditionRule.setEnabled(true);
		// This is the rule's own dependency set, and both actions hold the same set object.
		Set<String> fieldSet = mustInputConditionRule.getDepFldSet();
		// set必录action
		List<Map<String, Object>> mustInputRuleActions = new ArrayList(10);
		Map<String, Object> mustInputAction = new LinkedHashMap<>(16);
		mustInputAction.put("ret", 255);
		mustInputAction.put("propertyname", this.getName());
		mustInputAction.put("dependencyFields", fieldSet);
		// Each action gets a fresh random id, so repeated calls produce different action ids.
		mustInputAction.put("actionId", Uuid16.create().toString());
		mustInputAction.put("class", "kd.bos.entity.rule.SetMustInputAction");
		mustInputAction.put("description",
				ResManager.loadKDString("字段必录条件控制必录", "FieldProp_2", BOS_ENTITY_METADATA));
		mustInputRuleActions.add(mustInputAction);
		// The must-input action runs when the condition holds; the not-must-input action below
		// runs when it does not.
		mustInputConditionRule.setTrueActions(mustInputRuleActions);

		// 取消set必录action
		List<Map<String, Object>> notMustInputRuleActions = new ArrayList(10);
		Map<String, Object> notMustInputAction = new LinkedHashMap<>(16);
		notMustInputAction.put("ret", 255);
		notMustInputAction.put("propertyname", this.getName());
		notMustInputAction.put("dependencyFields", fieldSet);
		notMustInputAction.put("actionId", Uuid16.create().toString());
		notMustInputAction.put("class", "kd.bos.entity.rule.SetNotMustInputAction");
		notMustInputAction.put("description",
				ResManager.loadKDString("字段必录条件控制不必录", "FieldProp_3", BOS_ENTITY_METADATA));
		notMustInputRuleActions.add(notMustInputAction);
		mustInputConditionRule.setFalseActions(notMustInputRuleActions);
		rules.add(mustInputConditionRule);
		return rules;
	}

}
