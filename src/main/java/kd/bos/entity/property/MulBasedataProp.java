/*
 * Describes a multi-select reference property. The value held on a data entity is a collection
 * whose rows each carry a referenced base-data object under fbasedataid and its primary key under
 * fbasedataid_id. The referenced property, the id property and the display property are looked up
 * lazily in the row type and cached, and afterClone drops those caches. setFieldValue is the write
 * path: it turns ids, a map or another collection into a key-to-object map, rebuilds the rows in
 * place and raises a property-changed event; applyDefaultValue calls it, while
 * setFieldValueForWebApi hands values to the model. getDisplayValue formats the rows as ';'-joined
 * text, and the remaining methods expose metadata for filters, analysis, entity trees, required
 * checks and conditional must-input rules.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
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
import kd.bos.exception.KDException;
import kd.bos.org.api.IOrgService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 * 定义一个属性，专供多选基础资料字段使用，用于描述和存储多选基础资料的值。
 * 请注意，多选基础资料在实体中使用的“集合”类型，
 * 即该类实体的父类为{@link DynamicObjectCollection}，
 * 每一个{@link DynamicObject}都存储一个对被关联基础资料的引用。
 *
 * DynamicObjectCollection{
 *     DynamicObject {      //多选列表中的每一行数据
 *         fbasedataid:DynamicObject  // 被关联的基础资料数据包
 *         fbasedataid_id:long //被关联的基础资料数据的主键值
 *         ...
 *     },
 *     ...
 * }
 *
 * </pre>
 *
 */
@SuppressWarnings("unchecked")
@KSObject
@SdkPublic
public class MulBasedataProp extends DynamicCollectionProperty implements IValidatorHanlder, IBasedataField, ICompareTypeConfig, ISupportInitialize, IFieldRuleHandle {

    private static final long serialVersionUID = 4311373976765993980L;

    /**
     * Resource project name passed to ResManager.loadKDString for each localized message in this
     * class.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    /**
     * Name of the row property that holds the referenced base-data object; setFieldValue writes
     * it, and getRefBaseProp and getDisplayValue read it.
     */
    @SdkInternal
    public static final String KEY_BASEDATAID = "fbasedataid";

    /**
     * Name of the row property that holds the referenced object's primary key; setFieldValue
     * writes the map key into it, and getRefIdProp resolves it for getDbType.
     */
    @SdkInternal
    public static final String KEY_BASEDATAID_ID = "fbasedataid_id";

    /**
     * 基础资料数据展示的属性名
     */
    private String displayProp;
    /**
     * 编辑搜索字段
     */
    private String editSearchProp;
    /**
     * 自动补齐查找字段（已废弃）
     */
    private String lookupProp;

    /**
     * 展示字段对象
     */
    private IDataEntityProperty dispProp;
    /**
     * 外键idProp
     */
    private IDataEntityProperty refIdProp;
    /**
     * 基础资料对象
     */
    private IComplexProperty refBaseProp;
    /**
     * 基础资料标识
     */
    private String baseEntityName;
    /**
     * 从表表名
     */
    private String tableName;
    private String orgFunc;
    /**
     * 取引用组织的字段
     */
    private String orgProp;

    /**
     * 是否必录
     */
    private boolean mustInput;

    /**
     * JSON text read by getFieldRules for its RuleDescription, RuleCondition and Id keys; it only
     * takes effect while mustInput is true.
     */
    private String mustInputCondition;
    /**
     * 字段特殊功能属性位
     */
    private int features;
    /**
     * 是否在子面板展示的时候控制
     */
    private boolean groupControl;

    /**
     * Comma-separated group ids that getCompareTypes passes to FilterMetadata to list the compare
     * types offered for this field.
     */
    @SdkInternal
    protected String compareGroupID = "0,1,2";

    /**
     * Kept as text and only returned by its getter; this class never parses it or checks it
     * against the list from getCompareTypes.
     */
    @SdkInternal
    protected String defaultCompareTypeId = "67";

    /**
     * Like defaultCompareTypeId, stored as text and only handed out through its getter and setter.
     */
    @SdkInternal
    protected String defaultMultiCompareTypeId = "17";

    /**
     * 是否支持轻分析
     */
    private boolean supportQingAnalysis = true;

    /**
     * The declared default of true matches the field initializer below it.
     */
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


    /**
     * Marked transient, so Java serialization of this property leaves it out; it changes only
     * through setCompareTypeConfig.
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

    // 多选基础资料无须执行此逻辑
    @Override
    public boolean isAnalysisField() {
        return false;
    }

    /**
     * 是否必录
     * <p/>
     * 为true时，表示此字段必须输入数据才能保存。
     */
    @KSMethod
    @SimplePropertyAttribute(name = "MustInput")
    public boolean isMustInput() {
        // Also gates getValidators, which adds a RequiredValidator only when this is true, and
        // getFieldRules, which builds no rule unless it is true.
        return mustInput;
    }

    /**
     * 设置是否必录
     */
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
     * 是否在子面板展示的时候控制
     *
     * @return boolean
     */
    @KSMethod
    @SimplePropertyAttribute(name = "GroupControl")
    public boolean isGroupControl() {
        return groupControl;
    }

    /**
     * 是否在子面板展示的时候控制
     *
     * @param groupControl boolean
     */
    @Override
    public void setGroupControl(boolean groupControl) {
        this.groupControl = groupControl;
    }

    /**
     * 获取字段属性位<br/>
     * 获取字段特殊功能属性位，用于扩展字段功能或标志
     *
     * @return int 字段属性位
     */
    @Override
    @KSMethod
    @SimplePropertyAttribute
    public int getFeatures() {
        // Held as a plain int; this class never tests any bit of it.
        return features;
    }

    /**
     * 设置字段属性位
     *
     * @param features 字段属性位
     */
    @Override
    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * 是否系统字段
     *
     * @return 是否系统字段
     */
    @Override
    @KSMethod
    public boolean isSysField() {
        // Fixed at false for every instance, whatever metadata is loaded.
        return false;
    }

    @Override
    public String getCompareGroupID() {
        return this.compareGroupID;
    }

    @Override
    public void setCompareGroupID(String id) {
        this.compareGroupID = id;
    }

    @Override
    public String getDefaultCompareTypeId() {
        return this.defaultCompareTypeId;
    }

    @Override
    public void setDefaultCompareTypeId(String id) {
        this.defaultCompareTypeId = id;
    }

    @Override
    public String getDefaultMultiCompareTypeId() {
        return this.defaultMultiCompareTypeId;
    }

    @Override
    public void setDefaultMultiCompareTypeId(String id) {
        this.defaultMultiCompareTypeId = id;

    }

    @Override
    public List<CompareType> getCompareTypes() {
        // Resolved on each call from the current compareGroupID, so changing that id changes the
        // list with no cached copy to reset.
        return FilterMetadata.get().getCompareTypes(compareGroupID);
    }

    /**
     * 获取被关联的基础资料实体标识
     */
    @Override
    @KSMethod
    @SimplePropertyAttribute
    public String getBaseEntityId() {
        // The entity identifier is kept in baseEntityName; applyDefaultValue compares it with
        // bos_org to choose the root-organization default.
        return baseEntityName;
    }

    public void setBaseEntityId(String entityid) {
        this.baseEntityName = entityid;
    }

    /**
     * 多选基础资料展示的属性名称
     */
    @Override
    @KSMethod
    @SimplePropertyAttribute
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /**
     * 编辑搜索字段，返回展示属性名称
     */
    @KSMethod
    @SimplePropertyAttribute
    public String getEditSearchProp() {
        return this.displayProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    /**
     * 自动补齐查找字段（已废弃）
     */
    @Deprecated
    @SdkInternal
    @KSMethod
    @SimplePropertyAttribute
    public String getLookupProp() {
        return lookupProp;
    }

    @Deprecated
    @SdkInternal
    public void setLookupProp(String lookupProp) {
        this.lookupProp = lookupProp;
    }

    /**
     * 获取显示字段
     */
    @Override
    @KSMethod
    public IDataEntityProperty getDispProp() {
        // Cached after the first lookup in the referenced base-data type, so a later
        // setDisplayProp has no effect until afterClone clears the cache. When displayProp names
        // no property there, null is stored and the lookup is retried on the next call.
        if (dispProp == null) {
            dispProp = getRefBaseProp().getComplexType().getProperties().get(displayProp);
        }
        return dispProp;
    }

    public IDataEntityProperty getDispProp(String displayProp) {
        // Uncached variant used for each name of a multi-property display string; it returns null
        // for a name the referenced type does not define.
        return getRefBaseProp().getComplexType().getProperties().get(displayProp);
    }

    @KSMethod
    public String getDisplayValue(Object basedataObj) {
        // Null input yields null rather than an empty string; any other value must be a
        // DynamicObjectCollection for the cast below.
        if (basedataObj == null) return null;
        List<String> disp = new ArrayList<>();
        DynamicObjectCollection coll = (DynamicObjectCollection) basedataObj;
        Object val = null;
        // displayProp must be non-null here; any character that is not an ASCII letter, a digit or
        // an underscore switches to the multi-property branch.
        String spiltStr = getSplitString(displayProp);
        // A non-empty separator means several property names. Example: displayProp number-name
        // splits on "-" into number and name, so a row whose referenced object has number A01 and
        // name Cash gives A01-Cash. A plain name such as number gives "" and takes the
        // single-property branch.
        if (!StringUtils.isEmpty(spiltStr)) {
            String[] strings = displayProp.split(spiltStr);
            for (DynamicObject dyn : coll) {
                // Each row is replaced by its referenced object; a row with a null reference still
                // adds an empty string to the result, unlike the single-property branch, which
                // drops it.
                dyn = dyn.getDynamicObject(KEY_BASEDATAID);
                StringBuilder sb = new StringBuilder();
                for(int i = 0; i < strings.length; i++) {
                    IDataEntityProperty disprop = getDispProp(strings[i]);
                    if (dyn == null||disprop == null) {
                        continue;
                    }
                    // The separator goes between values and not after the last one; a property the
                    // referenced type lacks is skipped with its own separator, and a null value is
                    // appended as the text null.
                    if(i == strings.length - 1){
                        sb.append(disprop.getValue(dyn));
                    }else {
                        sb.append(disprop.getValue(dyn)).append(spiltStr);
                    }
                }
                disp.add(sb.toString());
            }
        } else {
            // Resolved once through the cached getDispProp. Rows that are null, lack a reference,
            // or have a null display value are dropped, so rows with values A01 and null give just
            // A01.
            IDataEntityProperty disprop = getDispProp();
            for(DynamicObject dyn : coll){
                if (dyn == null) {
                    continue;
                }
                dyn = dyn.getDynamicObject(KEY_BASEDATAID);
                if (dyn == null) {
                    continue;
                }
                val = disprop.getValue(dyn);
                if (val == null){
                    continue;
                }
                disp.add(val.toString());
            }
        }
        // Entries, empty ones included, are joined with ';', so A01-Cash and B02-Bank give
        // A01-Cash;B02-Bank, and an empty collection gives an empty string.
        return String.join(";", disp);
    }

    // 返回展示属性名中第一个非字母字符，作为多个展示属性的分隔符
    private String getSplitString(String displayProp){
        char[] chars = displayProp.toCharArray();
        for(int i = 0; i < chars.length; i++){
            char c = chars[i];
            // ASCII letters, digits and '_' belong to a property name; the scan stops at the first
            // other character, and a name made only of them yields "".
            if((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != '_'){
                // For number-name the scan reaches '-' at index 6 and returns "-".
                return String.valueOf(c);
            }
        }
        return "";
    }

    /**
     * 获取外键字段
     */
    @KSMethod
    public IDataEntityProperty getRefIdProp() {
        // Cached like dispProp, but resolved in the row type rather than in the referenced
        // base-data type.
        if (refIdProp == null) {
            refIdProp = getItemType().getProperties().get(KEY_BASEDATAID_ID);
        }
        return refIdProp;
    }

    /**
     * 获取复杂引用字段
     */
    @KSMethod
    public IComplexProperty getRefBaseProp() {
        // Cached after the first lookup and cast to IComplexProperty, so the fbasedataid entry of
        // the row type must be complex; getComplexType, getDispProp and setFieldValue reach the
        // base-data type through it.
        if (refBaseProp == null) {
            refBaseProp = (IComplexProperty) this.getItemType().getProperties().get(KEY_BASEDATAID);
        }
        return refBaseProp;
    }

    /**
     * 中间子表表名
     */
    @SimplePropertyAttribute
    public String getTableNameProp() {
        return tableName;
    }

    public void setTableNameProp(String tName) {
        tableName = tName;
    }

    /**
     * 是否在已使用中展示，默认是true
     */
    private boolean isShowUsed_i = true;

    @Override
    @SimplePropertyAttribute(name = "ShowUsed")
    @DefaultValueAttribute("true")
    public boolean isShowUsed() {
        return isShowUsed_i;
    }

    public void setShowUsed(boolean isShowUsed) {
        isShowUsed_i = isShowUsed;
    }

    /**
     * 返回集合元素类型对应的类
     *
     * @see DynamicCollectionProperty#getDynamicCollectionItemPropertyType()
     */
    @Override
    public Class<?> getPropertyType() {
        // Reports the runtime class of the row type; getComplexType returns the referenced
        // base-data type instead.
        return getDynamicCollectionItemPropertyType().getClrType();
    }

    /**
     * 获取基础资料实体
     */
    @Override
    @KSMethod
    public IDataEntityType getComplexType() {
        return getRefBaseProp().getComplexType();
    }

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, DynamicObjectType dynamicItemPropertyType) {
        // The row type given here is where getRefBaseProp and getRefIdProp later look up
        // fbasedataid and fbasedataid_id.
        super(name, dynamicItemPropertyType);
    }

    /**
     * 按传入的主键数组、基础资料数据包Map或集合重建多选值，并触发属性改变
     */
    @Override
    @KSMethod
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        // Each accepted input shape is reduced to a map from primary key to base-data object, and
        // that map alone drives the rebuild below.
        Map<Object, DynamicObject> refBase_DynObj = null;
        // Null or an empty string clears the field: the empty map leaves the collection empty
        // after the clear below.
        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
            refBase_DynObj = new HashMap<>();
        } else if (value instanceof Object[]) {
            DynamicObjectType dt = (DynamicObjectType)getRefBaseProp().getComplexType();
            Object[] ids = (Object[])value;
            refBase_DynObj = model.loadReferenceDataBatch(dt, ids);
        } else if (value instanceof Map) {// 兼容支持传入存放基础资料数据的数据包
            // Used as given, so its keys become the fbasedataid_id values and its iteration order
            // becomes the row order.
            refBase_DynObj = (Map<Object, DynamicObject>) value;
        } else if (value instanceof DynamicObjectCollection) {
            // Rows of another multi-select field that references the same base-data type are
            // reloaded by their referenced primary keys; any other collection is taken as
            // base-data objects keyed by their own primary key.
            refBase_DynObj = new HashMap<>();
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            BasedataProp bdProp = (BasedataProp) rows.getDynamicObjectType().getProperties().get(KEY_BASEDATAID);
            if (bdProp != null
                    && StringUtils.equals(getRefBaseProp().getComplexType().getName(), bdProp.getComplexType().getName())) {
                Object[] ids = new Object[rows.size()];
                int index = 0;
                DynamicObjectType dt = (DynamicObjectType)getRefBaseProp().getComplexType();
                for (DynamicObject row : rows) {
                    // Every source row must carry a non-null reference here, or getPkValue is
                    // called on null.
                    ids[index++] = ((DynamicObject)row.get(KEY_BASEDATAID)).getPkValue();
                }
                // 按主键批量加载引用的基础资料
                refBase_DynObj = model.loadReferenceDataBatch(dt, ids);
            } else {
                for (DynamicObject obj : rows) {
                    // Objects sharing a primary key collapse into one entry, the later one
                    // replacing the earlier, as HashMap.put does.
                    refBase_DynObj.put(obj.getPkValue(), obj);
                }
            }
        } else {
            // Any other type, such as a List or a single id, is rejected with a localized
            // KDException before the field is touched.
            throw new KDException(ResManager.loadKDString("传入的数据值类型必须为Object[]，DynamicObjectCollection或Map ",
                    "MulBasedataProp_0", BOS_ENTITY_METADATA, new Object[0]));
        }

        DynamicObjectCollection objs = (DynamicObjectCollection) this.getValueFast(dataEntity);
        // The clone is taken before the clear so the change event can be given the previous rows.
        Object oldValue = objs.clone();

        // Cleared in place, so the entity keeps the same collection instance and only its contents
        // change.
        objs.clear();//清空数据


        // Rows follow the map's iteration order; for a HashMap that is not the order of the ids
        // passed in.
        for(Map.Entry<Object, DynamicObject> entry: refBase_DynObj.entrySet()){
            DynamicObject bsdObj = entry.getValue();
            DynamicObject newObj = new DynamicObject(this.getDynamicCollectionItemPropertyType());
            objs.add(newObj); //顺序不要动
            newObj.set(KEY_BASEDATAID, bsdObj);

            // The id column comes from the map key rather than from the object's own primary key.
            newObj.set(KEY_BASEDATAID_ID, entry.getKey());
        }

        //触发值改变事件
        this.onPropertyChanged((DynamicObject) dataEntity, objs, oldValue);
    }

    public List<Object> getRefBasedataPkValues(Object obj) {
        // Throws a localized KDException when the value on obj is not a collection, including when
        // it is null.
        Object mulbsd = this.getValue(obj);
        if (mulbsd instanceof DynamicObjectCollection) {
            DynamicObjectCollection mulbsdObjs = (DynamicObjectCollection) this.getValue(obj);
            return getRefBasedataPkValues(mulbsdObjs);
        } else {
            throw new KDException(ResManager.loadKDString("传入的数据包中无法取到多选基础资料的数据包,请确定传入的参数",
                    "MulBasedataProp_1", BOS_ENTITY_METADATA, new Object[0]));
        }
    }

    public List<Object> getRefBasedataPkValues(DynamicObjectCollection objs) {
        List<Object> refBsdPks = new ArrayList<>();
        // Rows without a reference are skipped, so the list can be shorter than the collection; it
        // keeps row order, and an empty collection gives an empty list.
        for (DynamicObject obj : objs) {
            Object bsd = obj.get(KEY_BASEDATAID);
            if (bsd != null) {
                refBsdPks.add(((DynamicObject) bsd).getPkValue());
            }
        }
        return refBsdPks;
    }

    @KSMethod
    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        // A context variable named after this field comes first; the default-value service is
        // asked only when none is set, and may be absent.
        Object value = model.getContextVariable(this.getName());
        if (value == null) {
            IDefValueProvider defValueProvider = (IDefValueProvider) model
                    .getService(IDefValueProvider.class);
            if (null != defValueProvider) {
                value = defValueProvider.getDefValue(this);
            }
        }
        // Either source must give JSON text of an id list, for example [101,102], which becomes an
        // id array for setFieldValue; rowIndex is not used.
        if (value != null) {
            List<Object> pkids = (List<Object>) SerializationUtils.fromJsonString(value.toString(), List.class);
            this.setFieldValue(model, dataEntity, pkids.toArray());
        }

        // For the bos_org entity, when the default is absent or is the text 0 and
        // CoreLicenseServiceUtils.isXKSingleMode returns true, the root organization id from
        // IOrgService becomes the value, replacing whatever the first step set.
        if ("bos_org".equals(this.getBaseEntityId()) && (value == null || "0".equals(value.toString()))
                && CoreLicenseServiceUtils.isXKSingleMode()) {
            IOrgService orgService = ServiceFactory.getService(IOrgService.class);
            this.setFieldValue(model, dataEntity, new Object[]{orgService.getRootOrgId()});
        }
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
    @SimplePropertyAttribute
    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    @Override
    public DynamicProperty getCompareProp() {
        // The property itself is what the RequiredValidator built in getValidators compares.
        return this;
    }

    @Override
    public IValueComparator getValueComparator() {
        // A null value or an empty collection counts as missing, so a field whose rows were all
        // cleared fails the required check.
        return o -> {
            if (o instanceof DynamicObjectCollection) {
                return o == null || ((DynamicObjectCollection) o).isEmpty();
            }
            return o == null;
        };
    }

    @Override
    public List<AbstractValidator> getValidators() {
        // A new list on every call, empty when mustInput is false; getDisplayName must be non-null
        // for the toString call.
        List<AbstractValidator> defaultValidators = new ArrayList<>();
        if (this.mustInput) {
            RequiredValidator requiredValidator = new RequiredValidator(this.getCompareProp(), this.getName(), this.getDisplayName().toString(), this.getValueComparator());
            defaultValidators.add(requiredValidator);
        }
        return defaultValidators;
    }

    @Override
    public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
        // The import check runs first, so a non-importable field rejects even a null value; the
        // message falls back to the field name when the display name is blank.
        if (checkImportable && !isImportable()) {
            LocaleString dispName = getDisplayName();
            throw new KDBizException(
                    String.format(
                            ResManager.loadKDString("%s不允许导入", "MulBasedataProp_3",
                                    BOS_ENTITY_METADATA, new Object[0]),
                            StringUtils.isNotBlank(dispName) ? dispName.toString() : getName()));
        }
        // Null goes straight to the model, a String is passed on as a base-data number to look up,
        // and a List of ids becomes an array, the shape setFieldValue accepts. A value of any
        // other type is ignored without error.
        if (value == null) {
            model.setValue(this, (DynamicObject) dataEntity, value);
        } else if (value instanceof String) {
            model.setItemValueByNumber(this, (DynamicObject) dataEntity, value.toString());
        } else if (value instanceof List) {
            List<Object> ids = (List<Object>) value;
            model.setValue(this, (DynamicObject) dataEntity, ids.toArray());
        }
    }

    @Override
    protected void afterClone() {
        // The lazy lookups are cleared so the copy resolves them again rather than keeping
        // properties found through the source's row type.
        super.afterClone();
        dispProp = null;
        refBaseProp = null;
        refIdProp = null;
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode) {
        //默认走全部节点
        return this.createEntityTreeNodes(parentEntityTreeNode, true);
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isAllNode) {
        // Builds node maps for the fields of the referenced base-data type, then rewrites each
        // node's FilterName so it passes through fbasedataid.
        List<Map<String, Object>> cols = new ArrayList<>(); // 引用字段的列
        // The referenced type must be a MainEntityType for this cast; a null type yields an empty
        // list.
        MainEntityType bdType = (MainEntityType) getRefBaseProp().getComplexType();
        if (bdType == null) {
            return cols;
        }

        // 非全部节点时，别名为空的字段不生成节点
        if (!isAllNode && StringUtils.isBlank(getAlias())) {
            return cols;
        }

        Map<String, IDataEntityProperty> fields = bdType.getAllFields();

        // Both keys stay empty unless the type is a BasedataEntityType, so for other types no
        // field passes the last-level test below.
        String nameKey = "";
        String numberKey = "";
        if (bdType instanceof BasedataEntityType) {
            BasedataEntityType dt = (BasedataEntityType) bdType;
            nameKey = dt.getNameProperty();
            numberKey = dt.getNumberProperty();
        }

        for (IDataEntityProperty refProp : fields.values()) {
            if (refProp instanceof IFieldHandle) {
                // A fresh node for this field is built for each referenced field, carrying the
                // parent's key, name and entry flag.
                EntityTreeNode refEntityTreeNode = new EntityTreeNode(getName(), getDisplayName().toString(),
                        parentEntityTreeNode.getTreeNodeKey(), parentEntityTreeNode.getTreeNodeName(),
                        parentEntityTreeNode.isEntry(), true, BasedataTypeEnum.MulBaseData, getBaseEntityId());
                // 是否已到最末层级,减去1不包含底层的值属性节点
                boolean isLastLevel = refEntityTreeNode.getTreeNodeKey().split("\\.").length == parentEntityTreeNode.getLevel() - 1;
                // 最末层级只展开名称和编码属性，分录字段不展开
                if (isLastLevel && (nameKey.equals(refProp.getName()) || numberKey.equals(refProp.getName()))
                        || !isLastLevel) {
                    // Fields whose parent is an EntryType are skipped at every level; the rest
                    // build their own nodes under the new node. Example: a new node key of two
                    // dot-separated parts with a parent level of 3 is the last level, so only the
                    // name and number properties pass.
                    if (refProp instanceof IFieldHandle && !(refProp.getParent() instanceof EntryType)) {
                        cols.addAll(((IFieldHandle) refProp).createEntityTreeNodes(refEntityTreeNode, isAllNode));
                    }
                }
            }
        }

        for (Map<String, Object> entityTreeNodeMap : cols) {
            // Each node's Id is the base for its filter name.
            StringBuilder sBuilder = new StringBuilder(entityTreeNodeMap.get("Id").toString());
            // treeKey截取.长度 + 当前字段name.组装过滤MulBasedataedProp固定字段fbasedataid 添加到过滤字段之前
            int indexOf = 0;
            if (StringUtils.isNotBlank(parentEntityTreeNode.getKey())) {
                indexOf += parentEntityTreeNode.getKey().length();
            }
            String propName = getName();
            if (StringUtils.isNotBlank(propName)) {
                indexOf += propName.length();
            }
            if (indexOf != 0) {
                // Two more positions step past the separators. Example: an Id of bill.tags.number
                // with parent key bill and name tags gives 4+4+2=10, and the insert yields
                // bill.tags.fbasedataid.number; when both are blank nothing is inserted.
                indexOf += 2;
            }
            if (indexOf > 0) {
                sBuilder.insert(indexOf, "fbasedataid.");
            }
            // FilterName holds the StringBuilder itself, not a String.
            entityTreeNodeMap.put("FilterName", sBuilder);
        }
        return cols;
    }

    @Override
    public FilterField createFilterField(MainEntityType mainType, String refPropKey) {
        // refPropKey is split on dots; with two parts or fewer the filter targets this field alone
        // and refEntityId stays the base entity id.
        String refEntityId = getBaseEntityId();
        IDataEntityProperty refProp1 = null;
        IDataEntityProperty refProp2 = null;

        String[] keys = refPropKey.split("\\.");
        if (keys.length > 2) { // 引用了基础资料字段
            // keys[1] names a row property and keys[2] a field of its type. Example:
            // tags.fbasedataid.group.name resolves group, and since there is a fourth part, name
            // in group's own type.
            BasedataEntityType bdType1 = (BasedataEntityType) ((BasedataProp) this.getDynamicCollectionItemPropertyType().getProperty(keys[1])).getComplexType();
            refProp1 = bdType1.findProperty(keys[2]);
            refEntityId = bdType1.getName();
            if (refProp1 instanceof BasedataProp && keys.length > 3) { // 引用了多层基础资料字段
                BasedataEntityType bdType2 = (BasedataEntityType) ((BasedataProp) refProp1).getComplexType();
                refProp2 = bdType2.findProperty(keys[3]);
                refEntityId = bdType2.getName();
            } else if (refProp1 instanceof MulBasedataProp && keys.length > 4) {
                BasedataEntityType bdType2 = (BasedataEntityType) ((BasedataProp) ((MulBasedataProp) refProp1).getDynamicCollectionItemPropertyType().getProperty(keys[3])).getComplexType();
                refProp2 = bdType2.findProperty(keys[4]);
                refEntityId = bdType2.getName();
            }
        }
        return new FilterField(mainType, this, refProp1, refProp2, refEntityId);
    }

    @Override
    public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
        List<AnalysisField> analysisFields = new ArrayList<>();
        // Reads the fbasedataid row property directly rather than through the cached
        // getRefBaseProp, and requires it to be a BasedataProp.
        BasedataEntityType bdType1 = (BasedataEntityType) ((BasedataProp) this.getDynamicCollectionItemPropertyType().getProperty(KEY_BASEDATAID)).getComplexType();
        if (bdType1 == null) {
            return analysisFields;
        }
        IDataEntityProperty refProp1;
        for (Map.Entry<String, IDataEntityProperty> entry : bdType1.getAllFields().entrySet()) {
            refProp1 = entry.getValue();
            String refEntityId = bdType1.getName();
            if (!refEntityId.equals(refProp1.getParent().getName())) { // 排除基类字段
                continue;
            }
            if (refProp1 instanceof FieldProp) {
                // Plain fields become analysis fields directly, kept only when isAnalysis reports
                // true.
                AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, null, refEntityId);
                if (analysisField.isAnalysis()) {
                    analysisFields.add(analysisField);
                }
            } else if (refProp1 instanceof BasedataProp) { // 引用了基础资料字段
                BasedataEntityType bdType2 = (BasedataEntityType) ((BasedataProp) refProp1).getComplexType();
                refEntityId = bdType2.getName();
                // A referenced base-data field is represented by that type's primary key and
                // marked as a foreign key.
                AnalysisField analysisField = new AnalysisField(mainType, this, refProp1, bdType2.getPrimaryKey(), refEntityId);
                if (analysisField.isAnalysis()) {
                    analysisFields.add(analysisField);
                }
                analysisField.setForeignkey(true);
            }
        }
        String refEntityId = bdType1.getName();
        // The referenced type's own primary key is added after the loop and flagged as a foreign
        // key.
        AnalysisField analysisField = new AnalysisField(mainType, this, bdType1.getPrimaryKey(), null, refEntityId);
        if (analysisField.isAnalysis()) {
            analysisFields.add(analysisField);
        }
        analysisField.setForeignkey(true);
        return analysisFields;
    }

    @Override
    public AnalysisField createAnalysisField(MainEntityType mainType, String refPropKey) {
        return null;// 不支持
    }

    @Override
    public int getDbType() {
        // Takes the database type from the fbasedataid_id column, which must be a
        // DynamicSimpleProperty for this cast.
        return ((DynamicSimpleProperty) getRefIdProp()).getDbType();
    }

    /**
     * Defaults to basedata; only the setter changes it.
     */
    private String filterControlType = "basedata";

    @Override
    public void setFilterControlType(String filterControlType) {
        this.filterControlType = filterControlType;
    }

    @Override
    public String getFilterControlType() {
        return this.filterControlType;
    }

    @Override
    public Object getBasePropDisplayValue(Object basedataObj) {
        // Reads this field's collection from the given entity and formats it with getDisplayValue,
        // so the argument is the owning entity.
        Object value = getValueFast(basedataObj);
        return getDisplayValue(value);
    }

    protected DynamicObjectCollection createBlankCollectonObject(DynamicObject parent) {
        // Blank values are MulBasedataDynamicObjectCollection instances bound to the parent entity
        // and the row type.
        return new MulBasedataDynamicObjectCollection(getDynamicCollectionItemPropertyType(), parent);
    }

    /**
     * Transient, so Java serialization leaves it out; it is true only between beginInit and
     * endInit.
     */
    private transient boolean _isInitialize;

    @Override
    public void endInit() {
        _isInitialize = false;
        // 集合元素类型没有排序属性时，以带别名的主键作为排序属性
        if (_collectionItemPropertyType != null
                && _collectionItemPropertyType.getSortProperties().isEmpty()) {
            // The primary key is added only when it has a non-blank alias and the row type has no
            // sort properties yet, so repeated endInit calls add it at most once.
            ISimpleProperty prop = _collectionItemPropertyType.getPrimaryKey();
            if (prop != null
                    && !StringUtils.isBlank(prop.getAlias())) {
                _collectionItemPropertyType.getSortProperties().add(_collectionItemPropertyType.getPrimaryKey());
            }
        }
    }

    @Override
    public void beginInit() {
        _isInitialize = true;
    }

    public boolean isInitialized() {
        return _isInitialize;
    }

    @Override
    public List<AbstractRule> getFieldRules(FieldRuleArgs args) {
        // Returns an empty list unless the trigger is a MulBasedataProp that is must-input with a
        // non-blank condition; the condition comes from the trigger while the rule's names come
        // from this property.
        List<AbstractRule> rules = new ArrayList<>(1);
        IDataEntityProperty triggerProperty = args.getTriggerProperty();
        if (!(triggerProperty instanceof MulBasedataProp)) {
            return new ArrayList<AbstractRule>();
        }
        MulBasedataProp triggerProp = (MulBasedataProp) triggerProperty;
        String mustCondition = triggerProp.getMustInputCondition();
        if (StringUtils.isBlank(mustCondition) || !triggerProp.isMustInput()) {
            return new ArrayList<AbstractRule>();
        }
        // Expects JSON such as {"RuleDescription":..,"RuleCondition":..,"Id":..}; each value must
        // be a string or null for the casts below.
        Map<String, Object> mustConditionMap = SerializationUtils.fromJsonString(mustCondition, Map.class);
        Object description = mustConditionMap.get("RuleDescription");
        Object condition = mustConditionMap.get("RuleCondition");
        Object id = mustConditionMap.get("Id");

        AbstractRule mustInputConditionRule = new FieldMustInputBR(getName(), getDisplayName().toString());
        mustInputConditionRule.setSource(args.getSource());
        mustInputConditionRule.setDescription((String) description);
        mustInputConditionRule.setPreCondition((String) condition);
        mustInputConditionRule.setId((String) id);
        mustInputConditionRule.setRET(255);
        mustInputConditionRule.setEnabled(true);

        // Both actions below receive this same set instance as their dependency fields.
        Set<String> fieldSet = mustInputConditionRule.getDepFldSet();

        // 设置条件成立时要执行的动作
        List<Map<String, Object>> mustInputRuleActions = new ArrayList<>(10);
        // The true branch makes the field must-input through SetMustInputAction, keyed by a fresh
        // Uuid16 action id.
        Map<String, Object> mustInputAction = new LinkedHashMap<>(16);
        mustInputAction.put("ret", "255");
        mustInputAction.put("propertyname", getName());
        mustInputAction.put("dependencyFields", fieldSet);
        mustInputAction.put("actionId", Uuid16.create().toString());
        mustInputAction.put("class", "kd.bos.entity.rule.SetMustInputAction");
        mustInputAction.put("description", ResManager.loadKDString("字段必录条件控制必录", "MulBasedataProp_5", BOS_ENTITY_METADATA, new Object[0]));
        mustInputRuleActions.add(mustInputAction);

        mustInputConditionRule.setTrueActions(mustInputRuleActions);

        // 设置条件不成立时要执行的动作
        List<Map<String, Object>> notMustInputRuleActions = new ArrayList<>(10);
        // The false branch mirrors the true one with SetNotMustInputAction, so the required state
        // follows the condition both ways.
        Map<String, Object> notMustInputAction = new LinkedHashMap<>(16);
        notMustInputAction.put("ret", "255");
        notMustInputAction.put("propertyname", getName());
        notMustInputAction.put("dependencyFields", fieldSet);
        notMustInputAction.put("actionId", Uuid16.create().toString());
        notMustInputAction.put("class", "kd.bos.entity.rule.SetNotMustInputAction");
        notMustInputAction.put("description", ResManager.loadKDString("字段必录条件控制不必录", "MulBasedataProp_6", BOS_ENTITY_METADATA, new Object[0]));
        notMustInputRuleActions.add(notMustInputAction);

        mustInputConditionRule.setFalseActions(notMustInputRuleActions);

        // At most one rule is ever returned.
        rules.add(mustInputConditionRule);
        return rules;
    }

    @Override
    public List<FilterField> createFilterFields(MainEntityType mainType) {
        // Walks every field of the referenced type and goes one level into referenced base-data
        // fields; unlike createAnalysisFields it keeps inherited fields too.
        List<FilterField> filterFields = new ArrayList<FilterField>();
        // getComplexType goes through getRefBaseProp, and this cast requires a MainEntityType.
        MainEntityType bdType1 = (MainEntityType) getComplexType();
        if (bdType1 == null) {
            return filterFields;
        }
        for (IDataEntityProperty refProp1 : bdType1.getAllFields().values()) {
            String refEntityId = bdType1.getName();
            if (refProp1 instanceof FieldProp) {
                filterFields.add(new FilterField(mainType, this, refProp1, null, refEntityId));
            } else if (refProp1 instanceof BasedataProp) { // 引用了基础资料字段
                BasedataEntityType bdType2 = (BasedataEntityType) ((BasedataProp) refProp1).getComplexType();
                refEntityId = bdType2.getName();
                // Second-level fields must be field handles that are not base-data fields, so the
                // walk never goes past two levels.
                for (IDataEntityProperty refProp2 : bdType2.getAllFields().values()) {
                    // 排除基础资料字段
                    if (refProp2 instanceof IFieldHandle && !(refProp2 instanceof IBasedataField)) {
                        filterFields.add(new FilterField(mainType, this, refProp1, refProp2, refEntityId));
                    }
                }
            }
        }
        return filterFields;
    }
}
