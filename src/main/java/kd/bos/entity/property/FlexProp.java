/*
 * Models a flex field whose in-memory value is a reference object paired with a separate id
 * property, so writes set both the object and the id through getRefIdProp. The referenced row
 * comes from a two-column type (id, value) that getFlexDataType builds on each call from the flex
 * type's data table and its form's route key. The value column holds JSON, which getFlexValueMap
 * parses into a key-to-value map; getValue, getReportValue and getQingValue read that map and load
 * basedata through a caller-supplied function. extendFlexProperties reads the dimension ids of
 * flexTypeId from the database and registers one dimension property per named flex property into a
 * new MainEntityType, returning listeners and optionally reporting each registration to a
 * callback.
 */
package kd.bos.entity.property;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IRegisterFlexPropertyListener;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.qing.FlexAnalysisField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ksql.exception.NotSupportedException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 可以展开成关联建模的基础资料，使用两个字段构建：id和value，其中value是基础资料对象<br>
 * 弹性域字段在内存的存储：对id变量进行赋值，所以，弹性域字段是由两个属性组成，一个是获取值的属性，一个是获取id值的属性
 **/
@KSObject
@SdkPublic
public class FlexProp extends BasedataProp {
    /**
     * Resource project passed as the third argument of every ResManager.loadKDString call in this
     * class.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    private static final String VALUE = "value";
    /**
     * Column alias of the value property in both generated data types, and the alias given to the
     * nested basedata property that registerProperty adds to a dimension type.
     */
    private static final String F_VALUE = "fvalue";
    private static final String NUMBER = "number";
    private static final String LONG_NUMBER = "longNumber";
    private static final String FULL_NAME = "fullName";
    private static final String NUMBER_AND_FULLNAME = "number,fullName";
    /**
     * Renders "display name:value" for aliases; a display name "Color" and value "Red" give
     * "Color:Red".
     */
    private static final String FORMAT = "%s:%s";
    private static final String NAME = "name";
    private static Log log = LogFactory.getLog(FlexProp.class);

    private static final long serialVersionUID = -7398694949706492532L;

    /**
     * 基础资料
     */
    public static final String BASEVALUETYPE = "1";
    /**
     * 辅助资料
     */
    public static final String ASSISTANTVALUETYPE = "2";
    /**
     * 文本输入
     */
    public static final String TEXTVALUETYPE = "3";

    /**
     * Key passed to FlexEntityMetaUtils.getFlexType and bound as the fid parameter of the
     * dimension query in extendFlexProperties.
     */
    private int flexTypeId; // 弹性域类型ID

    /**
     * Exposed through a script-visible getter and a setter; no other method in this class reads
     * it.
     */
    private String basePropertyKey; //属性标志

    /**
     * Starts as an empty list, so getFlexProps returns non-null unless setFlexProps was given
     * null; only the accessors touch it.
     */
    private List<IDataEntityProperty> flexProps = new ArrayList<>();

    /**
     * Presets the inherited comparison settings: compare groups "0,1,2,3" and "0" as the default
     * compare type for both single and multi selection.
     */
    public FlexProp() {
        this.compareGroupID = "0,1,2,3";
        this.defaultCompareTypeId = "0";
        this.defaultMultiCompareTypeId = "0";
    }

    /**
     * These compare accessors read and write the inherited fields directly, so values set by the
     * constructor or by the setters are returned unchanged.
     */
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

    /**
     * The annotations expose the type id to scripts and mark it as a simple property of the field
     * metadata.
     */
    @KSMethod
    @SimplePropertyAttribute()
    public int getFlexTypeId() {
        return this.flexTypeId;
    }

    public void setFlexTypeId(int flexType) {
        this.flexTypeId = flexType;
    }

    /**
     * 获取属性标志。<br>
     * @return 属性标志
     */
    @KSMethod
    @SimplePropertyAttribute()
    public String getBasePropertyKey() {
        return this.basePropertyKey;
    }

    /**
     * 设置属性标志
     * @param basePropertyKey 属性标志
     */
    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }

    /**
     * Casts the complex type to DynamicObjectType to obtain its class, so a complex type of any
     * other kind raises ClassCastException.
     */
    @Override
    public Class<?> getPropertyType() {
        return ((DynamicObjectType) getComplexType()).getClrType();
    }

    @Override
    public IDataEntityType getComplexType() {
        return super.getComplexType();
    }


    /**
     * Accepts a DynamicObject as is, or treats any other value as a key and loads the matching row
     * of the type from getFlexDataType through the model; null clears the field.
     */
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        DynamicObjectType dt = getFlexDataType();
        if (value != null) {
            DynamicObject dynamicObject = null;
            if (!(value instanceof DynamicObject)) {
                // That type always has a LongProp key, so a blank string is turned into 0L to keep
                // the lookup key of the same type as the key column.
                if (value instanceof String && StringUtils.isBlank((String) value)
                        && dt.getPrimaryKey() instanceof LongProp) {
                    value = Long.valueOf(0);
                }
                // The result map is read with the same key the load used; when no row matches,
                // dynamicObject stays null.
                Map<Object, DynamicObject> mapObjects = model.loadReferenceDataBatch(dt, new Object[] {value});
                dynamicObject = mapObjects.get(value);
            } else {
                dynamicObject = (DynamicObject) value;
            }
            // The id is written only for a resolved object, so an unmatched key clears the object
            // while the id property keeps its earlier value.
            if (dynamicObject != null) {
                // 外键赋值
                this.getRefIdProp().setValueFast(dataEntity, dynamicObject.getPkValue());
            }
            super.setValueFast(dataEntity, dynamicObject);
        } else {
            // Clearing resets the id to "" for a String key and to 0 otherwise, so the id never
            // stays stale after a null write.
            super.setValueFast(dataEntity, null);
            if (dt.getPrimaryKey().getPropertyType().equals(String.class)) {
                this.getRefIdProp().setValueFast(dataEntity, "");
            } else {
                this.getRefIdProp().setValueFast(dataEntity, 0);
            }
        }
    }

    /**
     * Rejects the write when checkImportable is set and the field is not importable; then null
     * clears, a Map with "id" goes through setFieldValue, and a Map without "id" is set by number.
     * Values of any other type are ignored.
     */
    @Override
    public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
        if (checkImportable && !isImportable()) {
            LocaleString dispName = this.getDisplayName();
            throw new KDBizException(String.format(ResManager.loadKDString("%s不允许导入", "FlexProp_6", BOS_ENTITY_METADATA), StringUtils.isNotBlank(dispName) ? dispName.toString() : this.getName()));
        }
        if (value == null) {
            setFieldValue(model, dataEntity, null);
        } else if (value instanceof Map) {
            Map<String, Object> objValue = (Map<String, Object>) value;
            Object id = objValue.get("id");
            if (id != null) {
                setFieldValue(model, dataEntity, id);
            } else {
                // The number is read under the key returned by getNumberProp, e.g. a map of that
                // key to "A01" looks up the row numbered A01.
                String number = (String) objValue.get(this.getNumberProp());
                DynamicObject dataObject = (DynamicObject) dataEntity;
                model.setItemValueByNumber(this, dataObject, number);
                // A non-blank number that leaves the model's value for this field name null means
                // no row was found, which is reported as an error; a blank number is allowed to
                // clear the field silently.
                if (StringUtils.isNotBlank(number) && model.getValue(this.getName()) == null) {
                    throw new KDBizException(
                            String.format(ResManager.loadKDString("要设置的%1$s数据在系统中不存在或者已被删除：%2$s", "FlexProp_7", BOS_ENTITY_METADATA), this.getName(), number));
                }
            }
        }
    }

    /**
     * 列表列描述 </br>
     */
    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        // Builds the list column from the column key, this property, the column's field property
        // and its control field name.
        return new FlexColumnDesc(col.getKey(), this, col.getFieldProp(), col.getControlField().getFieldName());
    }

    /**
     * Builds a new RefEntityType on each call: key "id" on column fid with JDBC type 4 (INTEGER)
     * and "value" on column fvalue with JDBC type -9 (NVARCHAR), stored in the flex type's data
     * table and named by the flex type number. The route key is taken from the flex type's form
     * entity; a null entity or empty route key raises KDException, and a cached type that is not a
     * BasedataEntityType raises ClassCastException.
     */
    public DynamicObjectType getFlexDataType() {
        FlexType flexType = FlexEntityMetaUtils.getFlexType(this.flexTypeId);
        DynamicObjectType dt = new RefEntityType();
        LongProp pkProperty = new LongProp();
        pkProperty.setName("id");
        pkProperty.setDbType(4);
        pkProperty.setAlias("fid");
        pkProperty.setPrimaryKey(true);
        dt.addProperty(pkProperty);
        TextProp property = new TextProp();
        property.setName("value");
        property.setAlias(F_VALUE);
        property.setDbType(-9);
        dt.addProperty(property);
        dt.setAlias(flexType.getFlexDataTable());
        BasedataEntityType flexEntityType = (BasedataEntityType) EntityMetadataCache
                .getDataEntityType(flexType.getFormNumber());
        if (flexEntityType != null && StringUtils.isNotEmpty(flexEntityType.getDBRouteKey())) {
            String dbRouteKey = flexEntityType.getDBRouteKey();
            dt.setDBRouteKey(dbRouteKey);
            dt.setName(flexType.getNumber());

        } else {
            throw new KDException(BosErrorCode.variableNotValid, new Object[] {
                    String.format(ResManager.loadKDString("弹性域类型%1$s定义的表单%2$s的DBRouteKey为空。", "FlexProp_8", BOS_ENTITY_METADATA), this.flexTypeId, flexType.getFormNumber())});
        }

        return dt;
    }

    /**
     * Builds the data type afresh, so it fails in the same cases as getFlexDataType before any
     * load happens.
     */
    public DynamicObject getFlexDataDynamicObject(IDataModel model, Object pk) {
        DynamicObjectType dt = getFlexDataType();
        DynamicObject dynamicObject = null;
        Map<Object, DynamicObject> mapObjects = model.loadReferenceDataBatch(dt, new Object[] {pk});
        // The map is read with the same pk that the load is done with. The result can be null
        // when no row matches.
        dynamicObject = mapObjects.get(pk);
        return dynamicObject;
    }

    /**
     * Always false, whatever the inherited behaviour would give.
     */
    @Override
    public boolean isSysField() {
        return false;
    }

    public List<IDataEntityProperty> getFlexProps() {
        return flexProps;
    }

    public void setFlexProps(List<IDataEntityProperty> flexProps) {
        this.flexProps = flexProps;
    }

    /**
     * <p>创建过滤字段的实例对象
     * </p>
     * @param mainType 主模型
     * @return 过滤字段实例对象
     */
    @Override
    public List<FilterField> createFilterFields(MainEntityType mainType) {
        // Produces exactly one filter field, built by createFilterField under this field's name.
        List<FilterField> filterFields = new ArrayList<>();
        FilterField filterField = this.createFilterField(mainType, this.getName());
        filterFields.add(filterField);
        return filterFields;
    }

    /**
     * The callback runs inside extendFlexProperties once per registered dimension, so filterFields
     * is complete by the time the result is built. With a field named "flex" and a dimension key
     * "k1", a text dimension yields the filter name "flex_k1.value"; a basedata dimension joins
     * the dimension name, the nested basedata property and the primary key name of that property's
     * type.
     */
    public CreateExtendFilterFieldsResult createExtendFilterFields(MainEntityType mainType) {
        List<FilterField> filterFields = new ArrayList<FilterField>(10);
        List<IRegisterPropertyListener> registerPropertyListeners = this
                .extendFlexProperties(mainType.getName(), (registerFlexPropertyArgs) -> {
                    FilterField filterField = null;

                    if (registerFlexPropertyArgs.getBaseProp() != null) {
                        BasedataEntityType type = (BasedataEntityType) registerFlexPropertyArgs.getBaseProp()
                                .getComplexType();
                        String name = String.format("%s.%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(),
                                registerFlexPropertyArgs.getBaseProp(), type.getPrimaryKey().getName());
                        filterField = FilterField.create(registerFlexPropertyArgs.getEntityType(), name);
                        filterField.setCaption(registerFlexPropertyArgs.getDimensionProp().getDisplayName());
                        filterFields.add(filterField);
                    } else {
                        String name = String.format("%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(),
                                VALUE);
                        filterField = FilterField.create(registerFlexPropertyArgs.getEntityType(), name);
                        filterField.setCaption(registerFlexPropertyArgs.getDimensionProp().getDisplayName());
                        filterFields.add(filterField);
                    }
                });
        return new CreateExtendFilterFieldsResult(filterFields, registerPropertyListeners);
    }

    @Override
    public FilterField createFilterField(MainEntityType mainType, String propName) {
        // propName is not used; the filter field wraps this property with null for the remaining
        // arguments.
        return new FilterField(mainType, this, null, null, null);
    }

    /**
     * <p>创建分析字段实例对象
     * </p>
     * @param mainType 主模型
     * @return 分析字段实例对象
     */
    @Override
    public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
        // Holds at most one entry, added only when createAnalysisField returns non-null.
        List<AnalysisField> analysisFields = new ArrayList<>();
        AnalysisField analysisField = this.createAnalysisField(mainType, this.getName());
        if (analysisField != null) {
            analysisFields.add(analysisField);
        }
        return analysisFields;
    }

    @Override
    public AnalysisField createAnalysisField(MainEntityType mainType, String propName) {
        // Rebuilds the flex data type, so this throws when the flex form has no route key; the
        // analysis field also receives the flex type id.
        DynamicObjectType dt = getFlexDataType();
        return new FlexAnalysisField(mainType, this, dt, this.getFlexTypeId());
    }

    @Override
    public int getDbType() {
        // The column type follows the id property, which must be a DynamicSimpleProperty or the
        // cast fails.
        return ((DynamicSimpleProperty) this.getRefIdProp()).getDbType();
    }


    @Override
    public String getFilterControlType() {
        // Filters on this field always use the text control type.
        return "text";
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode entityTreeNode, boolean isAllNode) {
        // Returns a single node whether or not isAllNode is set.
        List<Map<String, Object>> cols = new ArrayList<>();
        cols.add(this.createEntityTreeNode(entityTreeNode));
        return cols;
    }

    /**
     * Describes the field as a FlexListColumnAp node with fixed flags; ClientType comes from
     * getClientType(), so a subclass reports its own class-derived name.
     */
    public Map<String, Object> createEntityTreeNode(EntityTreeNode entityTreeNode) {
        Map<String, Object> nodeItem = new HashMap<>();
        nodeItem.put("Id", entityTreeNode.getTreeNodeKey());
        nodeItem.put("Type", "FlexListColumnAp");
        nodeItem.put("Name", entityTreeNode.getTreeNodeName());
        nodeItem.put("CreateType", 1);
        nodeItem.put("compareGroupId", this.getCompareGroupID());
        nodeItem.put("IsMulti", false);
        nodeItem.put("Custom", false);
        nodeItem.put("SeqType", "NotSeq");
        nodeItem.put("EntryEntity", entityTreeNode.isEntry());
        nodeItem.put("IsBaseData", entityTreeNode.isBaseData());
        nodeItem.put("DataType", this.getFilterControlType());
        nodeItem.put("ClientType", this.getClientType());
        nodeItem.put("FilterApType", "FilterColumnAp");
        nodeItem.put("CommonFilterApType", "CommonFilterColumnAp");
        nodeItem.put("SchemeFilterApType", "FlexSchemeFilterColumnAp");
        return nodeItem;
    }

    /**
     * Lower-cases the simple class name after dropping a trailing "Prop": FlexProp has 8
     * characters, 8 - 4 = 4, giving "flex"; a class name without that suffix is only lower-cased.
     */
    @SdkInternal
    public String getClientType() {
        // FlexProp.this refers to the current instance, so getClass() gives the runtime subclass,
        // not FlexProp.
        int length = FlexProp.this.getClass().getSimpleName().length();
        if (FlexProp.this.getClass().getName().endsWith("Prop")) {
            return FlexProp.this.getClass().getSimpleName().substring(0, length - 4).toLowerCase();// 删除＂Prop＂字面值
        }
        return FlexProp.this.getClass().getSimpleName().toLowerCase();
    }

    @Override
    public String getClientType(String refPropKey) {
        // Returns "flexfield" for any refPropKey.
        return "flexfield";
    }

    /**
     * 构造弹性域实体字段属性
     * @param flexType 弹性域类型
     * @param name 实体名称
     * @param dataEntityProperty 弹性域属性
     * @param dbRouteKey 数据路由
     * @return 具体的弹性域DT
     */
    @SuppressWarnings("rawtypes")
    private DynamicObjectType getFlexDataType(FlexType flexType, String name, IDataEntityProperty dataEntityProperty, String dbRouteKey) {
        // Builds the per-dimension data type: for a table "t_x", a text dimension uses "t_x_txt"
        // and a basedata dimension "t_x_bd". Columns are id/fid, propertyId/fflexfield and
        // value/fvalue; any other property kind raises NotSupportedException before anything is
        // built.
        BasedataEntityType dt = new BasedataEntityType();
        String tableName;
        if (dataEntityProperty instanceof TextProp) {
            tableName = flexType.getFlexDataTable() + "_txt";
        } else if (dataEntityProperty instanceof BasedataProp) {
            tableName = flexType.getFlexDataTable() + "_bd";
        } else {
            throw new NotSupportedException(
                    String.format(ResManager.loadKDString("不支持的弹性域类型:%s", "FlexProp_3", BOS_ENTITY_METADATA),
                            dataEntityProperty.getClass()));
        }

        // 主键
        LongProp pkProperty = new LongProp();
        pkProperty.setName("id");
        pkProperty.setDbType(4);
        pkProperty.setAlias("fid");
        pkProperty.setPrimaryKey(true);
        dt.addProperty(pkProperty);

        // 存储属性标志字段
        TextProp propertyId = new TextProp();
        propertyId.setName("propertyId");
        propertyId.setAlias("fflexfield");
        propertyId.setDbType(-9);
        dt.addProperty(propertyId);

        // 存储属性值的字段
        TextProp propertyValue = new TextProp();
        propertyValue.setName("value");
        propertyValue.setAlias(F_VALUE);
        propertyValue.setDbType(-9);
        dt.addProperty(propertyValue);

        dt.setAlias(tableName);
        dt.setName(name);
        // The route key comes from the caller, which falls back to the basedata route when the
        // flex entity type has none.
        dt.setDBRouteKey(dbRouteKey);
        dt.setDisplayName(dataEntityProperty.getDisplayName());
        return dt;
    }


    /**
     * 注册基础资料类型的字段
     * @param dt
     * @param propName
     * @param entityType
     * @param alias
     * @param isEntry
     * @param displayName
     * @param baseProp
     * @param consumer
     * @return
     */
    private BasedataProp registerBasedataProp(DynamicObjectType dt, String propName, DynamicObjectType entityType,
            String alias, boolean isEntry, LocaleString displayName, BasedataProp baseProp,
            Consumer<BasedataProp> consumer) {
        // The id companion is a LongProp named propName + "_id"; it is explicitly not a key, since
        // the basedata property refers to it through refIdPropName.
        DynamicSimpleProperty pRefId = new LongProp(true);
        pRefId.setPrimaryKey(false);
        pRefId.setName(propName + "_id");
        baseProp.setName(propName);
        baseProp.setAlias(alias);
        // Marked db-ignored, so the property is not persisted under its own alias.
        baseProp.setDbIgnore(true);
        baseProp.setRefIdPropName(propName + "_id");
        baseProp.setRefIdProp(pRefId);
        baseProp.setComplexType(dt);
        // The base entity id is the name of the type it points to, which for a dimension type is
        // the dimension property name.
        baseProp.setBaseEntityId(dt.getName());
        baseProp.setDisplayName(displayName);

        //处理特殊BasedataProp，如AssistantProp
        if(consumer != null) {
            consumer.accept(baseProp);
        }

        // In an entry the pair goes into the EntryType named like this field's parent; when
        // entityType has no such entry yet, a new EntryType with a varchar key "id" and a matching
        // EntryProp is created and added first. entityType must then be a MainEntityType.
        if (isEntry) {
            String entryName = this.getParent().getName();
            EntryProp parentEntryProp = (EntryProp) ((MainEntityType) entityType).findProperty(entryName);
            EntryType entryType;
            if (parentEntryProp == null) {
                entryType = new EntryType();
                entryType.setName(entryName);
                DynamicSimpleProperty pk = new VarcharProp();
                pk.setName("id");
                pk.setPrimaryKey(true);
                entryType.addProperty(pk);
                EntryProp entryProp = new EntryProp();
                entryProp.setName(entryType.getName());
                entryProp.setItemType(entryType);
                entityType.addProperty(entryProp);
            } else {
                entryType = (EntryType) parentEntryProp.getItemType();
            }
            // The id property is added before the basedata property that refers to it by name, in
            // both branches.
            entryType.addProperty(pRefId);
            entryType.addProperty(baseProp);
        } else {
            entityType.registerSimpleProperty(pRefId);
            entityType.registerComplexProperty(baseProp);
        }
        return baseProp;
    }


    /**
     * 注册信息属性到entityType中
     * @param dt
     * @param propName
     * @param dataEntityProperty
     * @param entityType
     */
    private RegisterFlexPropertyArgs registerProperty(DynamicObjectType dt, String propName,
            IDataEntityProperty dataEntityProperty, MainEntityType entityType) {
        // When a dimension of this name already exists it is reused instead of registered twice;
        // for a basedata dimension the nested property is looked up in the dimension type under
        // the basedata type's name, the same name used when it was first registered.
        if (entityType.getProperty(propName) != null) { // 相同的弹性域多个字段时避免重复注册属性
            BasedataProp dimensionProp = (BasedataProp) entityType.getProperty(propName);
            // 注册基础资料类型
            if (dataEntityProperty instanceof BasedataProp) {
                // 获取基础资料维度的属性
                DynamicObjectType basedataEntityType = (DynamicObjectType) ((BasedataProp) dataEntityProperty)
                        .getComplexType();
                BasedataProp basedataProp = (BasedataProp) ((BasedataEntityType) dimensionProp.getComplexType())
                        .getProperty(basedataEntityType.getName());
                return new RegisterFlexPropertyArgs(dataEntityProperty, dimensionProp, basedataProp, entityType);
            }
            return new RegisterFlexPropertyArgs(dataEntityProperty, dimensionProp, null, entityType);
        }

        // 行维度
        BasedataProp dimensionProp = registerBasedataProp(dt, propName, entityType, this.getAlias(),
                this.getParent() instanceof EntryType, dataEntityProperty.getDisplayName(), new BasedataProp(), null);
        // 注册基础资料类型
        BasedataProp basedataProp = null;
        // A basedata dimension gets a nested property inside the dimension type, named after the
        // basedata type and aliased fvalue, so the dimension row's value resolves to a basedata
        // object.
        if (dataEntityProperty instanceof BasedataProp) {
            // 基础资料维度的属性
            DynamicObjectType basedataEntityType = (DynamicObjectType) ((BasedataProp) dataEntityProperty)
                    .getComplexType();
            BasedataProp newBasedataProp;
            Consumer<BasedataProp> consumer = null;
            // AssistantProp and OrgProp are subtypes of BasedataProp, so they are tested first;
            // their consumers copy the assistant type id or the org function from the source
            // property.
            if (dataEntityProperty instanceof AssistantProp) {//辅助资料对象特殊处理。
                newBasedataProp = new AssistantProp();
                consumer = t -> {
                    AssistantProp assistantProp = (AssistantProp) t;
                    assistantProp.setAsstTypeId(((AssistantProp) dataEntityProperty).getAsstTypeId());
                };
            } else if (dataEntityProperty instanceof OrgProp) {//行政组织对象特殊处理。
                newBasedataProp = new OrgProp();
                consumer = t -> {
                    OrgProp orgProp = (OrgProp) t;
                    orgProp.setOrgFunc(((OrgProp) dataEntityProperty).getOrgFunc());
                };
            } else {
                newBasedataProp = new BasedataProp();
            }

            basedataProp = registerBasedataProp(basedataEntityType, basedataEntityType.getName(), dt,
                    F_VALUE, false, dataEntityProperty.getDisplayName(), newBasedataProp, consumer);
        }
        // Holds the source property, the dimension property, the nested basedata property (null
        // for text) and the target entity type.
        return new RegisterFlexPropertyArgs(dataEntityProperty, dimensionProp, basedataProp, entityType);
    }

    /**
     * 将整型值转为长整型后加载基础资料对象
     * @param flexObjectProp
     * @param value
     * @param loadReferenceData
     * @return
     */
    private DynamicObject getBaseDataObjectValue(BasedataProp flexObjectProp, Object value,
                                        BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        Object baseValue = null;
        // Widens an Integer to Long, e.g. 42 becomes 42L, so numeric keys match a long key; any
        // other value is passed through unchanged.
        if (value instanceof Integer) {
            baseValue = ((Integer) value).longValue();
        } else {
            baseValue = value;
        }
        // The loader gets the property's complex type, so the cast fails for a property whose
        // complex type is not a DynamicObjectType.
        return loadReferenceData.apply((DynamicObjectType) flexObjectProp.getComplexType(), baseValue);
    }

    /**
     * 获取基础资料值
     * @param dataEntity 数据包
     * @param flexObjectProp 基础资料属性
     * @param value 弹性域取值
     * @return
     */
    private Object[] flexBasePropValue(DynamicObject dataEntity, BasedataProp flexObjectProp, Object value,
                                       BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData,
                                       BiConsumer<DynamicObject, Object[]> editListener) {
        // The loaded object is replaced by its name-version data only when both the data entity
        // and the object are present; a null object passes through as null.
        DynamicObject baseDataObjectValue = getBaseDataObjectValue(flexObjectProp, value, loadReferenceData);
        if (dataEntity != null && baseDataObjectValue != null) {
            baseDataObjectValue = NameVersionService.getInstance().getNameVersionData(baseDataObjectValue, dataEntity);
        }
        String displayProperty = flexObjectProp.getDisplayProp();
        // The binding array is what getDisplayData indexes: 0 number, 1 name, 3 long number, 4
        // full name.
        Object[] bindingBasedataValue = (Object[]) flexObjectProp.getBindingBasedataValue(baseDataObjectValue, displayProperty);

        // The listener sees the resolved object and its binding array before they are returned,
        // and may be null.
        if (editListener != null) {
            editListener.accept(baseDataObjectValue, bindingBasedataValue);
        }

        return bindingBasedataValue;
    }

    private Map<String, String> getFlexValueMap(DynamicObject dataEntity) {
        // Reads this field's flex object and its "value" property; returns null when either is
        // missing, otherwise the parsed JSON map keyed by dimension key.
        DynamicObject flexObject = (DynamicObject) this.getValue(dataEntity);
        IDataEntityProperty valueProp = getDynamicComplexPropertyType().getProperty(VALUE);
        Object flexValue = null;
        if (flexObject != null) {
            flexValue = valueProp.getValue(flexObject);
        }
        if (flexValue != null) {
            // The raw Map from the parser is assigned without checks, so values may be whatever
            // types the JSON produced, such as Integer.
            return SerializationUtils.fromJsonString(flexValue.toString(), Map.class);
        }
        return null;
    }

    public Map<String, Object> getQingValue(MainEntityType flexEntityType, DynamicObject v,
                                            BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        // Returns an empty map, never null, when the field holds no stored value.
        Map<String, String> valueMap = this.getFlexValueMap(v);

        Map<String, Object> flexValueMap = new HashMap<>();
        if(valueMap == null){
            return flexValueMap;
        }
        for (IDataEntityProperty flexObjectProp : flexEntityType.getProperties()) {
            if (!(flexObjectProp instanceof BasedataProp || flexObjectProp instanceof AssistantProp || flexObjectProp instanceof TextProp)) {
                continue;
            }

            // A name such as "x__k1" splits into ["x", "k1"], and "k1" is the key read from the
            // stored map; a name without "__" raises ArrayIndexOutOfBoundsException.
            String[] keys = flexObjectProp.getName().split("__");
            // 弹性域取值
            Object value = valueMap.get(keys[1]);
            // 基础资料取值
            if (value != null && flexObjectProp instanceof BasedataProp) {
                DynamicObject baseDataObjectValue = getBaseDataObjectValue((BasedataProp) flexObjectProp, value, loadReferenceData);  // 基础资料值
                flexValueMap.put(keys[1], ((BasedataProp) flexObjectProp).getPropertiesValueMap(baseDataObjectValue,
                        "id", NUMBER, NAME));
            }
        }

        return flexValueMap;
    }

    /**
     * 获取弹性域字段组合值 </br>
     *　@param dataEntity </br>
     * @param flexObjectProp 弹性域属性 </br>
     * @param valueMap 弹性域字段键值对 </br>
     * @return 弹性域字段组合值
     */
    @SuppressWarnings("unchecked")
    private String getFlexValueString(DynamicObject dataEntity, IDataEntityProperty flexObjectProp, Map<String, String> valueMap,
                                BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        // Looks up the stored value by the part of the name after "__"; text gives "display
        // name:value", basedata gives the alias from getDisplayData, and a missing value or
        // another property kind gives "".
        String[] keys = flexObjectProp.getName().split("__");
        // 弹性域取值
        Object value = valueMap.get(keys[1]);
        if (value != null){
            if(flexObjectProp instanceof BasedataProp) {
                Object[] arrValue = flexBasePropValue(dataEntity, (BasedataProp) flexObjectProp, value,
                        loadReferenceData, null); // 基础资料取值
                return getDisplayData(arrValue, (BasedataProp)flexObjectProp);
            } else if (flexObjectProp instanceof TextProp) {
                return String.format(FORMAT, ((FieldProp) flexObjectProp).getDisplayName(), value.toString());
            }
        }
        return "";
    }

    private String getReportClientValue(DynamicObject dataEntity, List<IDataEntityProperty> properties,
                                        Map<String, String> valueMap,
                                        BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {

        // A field with no stored JSON reports an empty string.
        if (valueMap == null) {
            return "";
        }
        List<String> valueList = new ArrayList<>();
        for (IDataEntityProperty flexObjectProp : properties) {
            // 只处理基础资料、辅助资料和文本
            if (!(flexObjectProp instanceof BasedataProp || flexObjectProp instanceof AssistantProp || flexObjectProp instanceof TextProp)) {
                continue;
            }

            valueList.add(getFlexValueString(dataEntity, flexObjectProp, valueMap, loadReferenceData));
        }

        // Empty segments are kept, so values for A and B with a missing dimension between them
        // give "A:1;;B:2".
        return String.join(";", valueList);
    }

    /**
     * 转换成以分号分割的字符串
     * @param dataEntity
     * @param loadReferenceData
     * @return
     */
    public Object getReportValue(DynamicObject dataEntity,
                                 BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        // Properties are built from the keys present in the stored JSON, not from an entity type,
        // so their order follows the parsed map's iteration order.
        Map<String, String> valueMap = getFlexValueMap(dataEntity);
        if (valueMap == null) {
            return "";
        }
        List<IDataEntityProperty> properties = new ArrayList<>(20);
        for (Map.Entry<String, String> entry : valueMap.entrySet()) {
            String key = entry.getKey();
            FlexProperty fp = FlexEntityMetaUtils.getFlexProperty(key);
            // A stored key with no registered flex property raises KDBizException naming this
            // field and the key.
            if (fp == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s的属性%2$s不存在。", "FlexProp_9", BOS_ENTITY_METADATA),
                        this.getDisplayName(), key));
            }
            IDataEntityProperty prop = FlexEntityMetaUtils.createProperty("", fp);
            properties.add(prop);
        }

        return getReportClientValue(dataEntity, properties, valueMap, loadReferenceData);
    }

    /**
     * 获取弹性域字段组合值 </br>
     *　@param dataEntity </br>
     * @param flexObjectProp 弹性域属性 </br>
     * @param valueMap 弹性域字段键值对 </br>
     * @return 弹性域字段组合值
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> getFlexValueMap(DynamicObject dataEntity, IDataEntityProperty flexObjectProp,
                                                Map<String, String> valueMap,
                                                BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData,
                                                BiConsumer<DynamicObject, Object[]> editListener) {
        // Each result entry is a map with "k" for the property name, "v" for the value and "alias"
        // for the display text.
        String keyShort = "k";
        String valueShort = "v";
        String aliasShort = "alias";

        Map<String, Object> flexValueMap = new HashMap<>();
        // Without stored JSON every property still yields an entry, with empty "v" and "alias".
        if ((valueMap == null)) {
            flexValueMap.put(keyShort, flexObjectProp.getName());
            flexValueMap.put(valueShort, "");
            flexValueMap.put(aliasShort, "");
        } else {
            String[] keys = flexObjectProp.getName().split("__");
            // 弹性域取值
            Object value = valueMap.get(keys[1]);
            if (value != null) {
                // 需要处理,基础资料、辅助资料和文本,基础资料和辅助资料显示name字段
                if (flexObjectProp instanceof BasedataProp) {
                    flexValueMap.put(keyShort, flexObjectProp.getName());
                    // 基础资料取值
                    Object[] arrValue = flexBasePropValue(dataEntity, (BasedataProp) flexObjectProp, value,
                            loadReferenceData, editListener);

                    // "v" becomes "" when every entry of the binding array is null or blank,
                    // otherwise the array itself.
                    boolean valIsNull = true;
                    for (Object v : arrValue) {
                        if (v != null && StringUtils.isNotBlank(v.toString())) {
                            valIsNull = false;
                            break;
                        }
                    }
                    if (valIsNull) {
                        flexValueMap.put(valueShort, "");
                    } else {
                        flexValueMap.put(valueShort, arrValue);
                    }

                    String alias = getDisplayData(arrValue, (BasedataProp)flexObjectProp);
                    flexValueMap.put(aliasShort, alias);
                    // Basedata returns here; text falls through to the shared return, and a
                    // present value of any other kind yields an empty map.
                    return flexValueMap;
                } else if (flexObjectProp instanceof TextProp) {
                    flexValueMap.put(keyShort, flexObjectProp.getName());
                    flexValueMap.put(valueShort, value);
                    String alias = "";
                    // A blank text value keeps the alias empty instead of producing "display
                    // name:".
                    if(StringUtils.isNotBlank(value)) {
                        alias = String.format(FORMAT, ((TextProp) flexObjectProp).getDisplayName(), value);
                    }
                    flexValueMap.put(aliasShort, alias);
                }
            } else {
                flexValueMap.put(keyShort, flexObjectProp.getName());
                flexValueMap.put(valueShort, "");
                flexValueMap.put(aliasShort, "");
            }
        }
        return flexValueMap;
    }


    /**
     * 获取弹性域字段组合值 </br>
     *　@param dataEntity </br>
     * @param properties 弹性域属性集合 </br>
     * @param valueMap 弹性域字段键值对 </br>
     * @return 弹性域字段组合值
     */
    @SuppressWarnings("unchecked")
    private List<Object> getFlexValue(DynamicObject dataEntity, List<IDataEntityProperty> properties,
                                    Map<String, String> valueMap,
                                    BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData,
                                    BiConsumer<DynamicObject, Object[]> editListener) {
        // Yields one map per basedata or text property, in the order of the given list.
        List<Object> arr = new ArrayList<>();
        for (IDataEntityProperty flexObjectProp : properties) {
            // 只处理基础资料、辅助资料和文本
            if (!(flexObjectProp instanceof BasedataProp || flexObjectProp instanceof AssistantProp || flexObjectProp instanceof TextProp)) {
                continue;
            }
            arr.add(getFlexValueMap(dataEntity, flexObjectProp, valueMap, loadReferenceData, editListener));
        }
        return arr;
    }

    private String getDisplayData(Object[] arrValue, BasedataProp prop){
        String alias = "";
        // The alias is built only when number, name, long number or full name is non-blank; the
        // array must have at least five entries.
        if ((arrValue[0] != null && StringUtils.isNotBlank(arrValue[0].toString())) || (arrValue[1] != null && StringUtils.isNotBlank(arrValue[1].toString())) || (arrValue[3] != null && StringUtils.isNotBlank(arrValue[3].toString())) || (arrValue[4] != null && StringUtils.isNotBlank(arrValue[4].toString()))) {
            Object displayVal;
            switch (prop.getDisplayProp()) {
                case NUMBER :
                    displayVal = arrValue[0];
                    break;
                case NAME :
                    displayVal = arrValue[1];
                    break;
                case LONG_NUMBER :
                    displayVal = arrValue[3];
                    break;
                case FULL_NAME :
                    displayVal = arrValue[4];
                    break;
                // Combines number and full name, e.g. "A01" and "Paint/Red" give "A01,Paint/Red".
                case NUMBER_AND_FULLNAME :
                    displayVal = String.format("%s,%s", arrValue[0], arrValue[4]);
                    break;
                // Any other display property shows number and name, e.g. "A01,Red"; with display
                // name "Color" the alias is "Color:A01,Red".
                default :
                    displayVal = String.format("%s,%s", arrValue[0], arrValue[1]);
                    break;
            }
            alias = String.format(FORMAT, prop.getDisplayName(), displayVal);
        }
        return alias;
    }

    /**
     * <p>获取弹性域各属性的取值
     * </p>
     *　@param flexEntityType 弹性域实体类型
     *　@param dataEntity 数据包
     */
    @SuppressWarnings("rawtypes")
    public Object getValue(MainEntityType flexEntityType, DynamicObject dataEntity,
                              BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData){
        // Same as the four-argument form with no edit listener.
        return getValue(flexEntityType, dataEntity, loadReferenceData, null);
    }

    /**
     * <p>获取弹性域各属性的取值
     * </p>
     *　@param flexEntityType 弹性域实体类型
     *　@param dataEntity 数据包
     * @param editListener
     *　@return
     */
    @SuppressWarnings("rawtypes")
    public Object getValue(MainEntityType flexEntityType, DynamicObject dataEntity,
                              BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData, BiConsumer<DynamicObject, Object[]> editListener){
        List properties;
        // A FlexEntityType supplies its ordered property list, so output follows that order; other
        // types use their plain property list.
        if (flexEntityType instanceof FlexEntityType) {
            properties = ((FlexEntityType) flexEntityType).getOrderProperties();
        } else {
            properties = flexEntityType.getProperties();
        }
        // The stored JSON is parsed once and shared by all properties; when it is absent each
        // property yields an empty entry.
        return getFlexValue(dataEntity, properties, getFlexValueMap(dataEntity), loadReferenceData, editListener);
    }

    /**
     * 处理元数据扩展 </br>
     *　@param entityName 实体名称 </br>
     */
    public List<IRegisterPropertyListener> extendFlexProperties(String entityName,
                                                                IRegisterFlexPropertyListener registerPropertyListener) {
        List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>();
        // Column 2 of each row, fentryid, is collected as a dimension id for the flex type in fid.
        String sql = "select fid, fentryid from t_bas_flex_property where fid = ? ";
        SqlParameter parameter = new SqlParameter(":fid", Types.INTEGER, this.flexTypeId);
        //查询弹性域维度关联
        List<Long> properties = DB.query(DBRoute.basedata, sql, new SqlParameter[]{parameter}, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws SQLException {
                List<Long> properties = new ArrayList<Long>(10);
                while (rs.next()) {
                    Long propertyId = rs.getLong(2);
                    properties.add(propertyId);
                }
                return properties;
            }

        });

        // The flex type is resolved before the empty check and later gives the table names for
        // each dimension type.
        FlexType flexType = FlexEntityMetaUtils.getFlexType(this.getFlexTypeId());
        //未选择维度
        if (properties.isEmpty()) {
            return registerPropertyListeners;
        }
        // The dimensions are registered into this new type named entityName, which starts with
        // only a varchar key "id".
        MainEntityType entityType = new MainEntityType();
        entityType.setName(entityName);
        DynamicSimpleProperty pk = new VarcharProp();
        pk.setName("id");
        pk.setPrimaryKey(true);
        entityType.addProperty(pk);

        String fieldName = this.getName();
        // The field name is qualified by its containers: a field in a sub-entry becomes
        // "entry.subentry.field", in an entry "entry.field".
        if (this.getParent() instanceof SubEntryType) {
            fieldName = this.getParent().getParent().getName() + "." + this.getParent().getName() + "." + fieldName;
        } else if (this.getParent() instanceof EntryType) {
            fieldName = this.getParent().getName() + "." + fieldName;
        }
        //构建弹性域类型
        CreateFlexMetaArgs args = new CreateFlexMetaArgs(entityType.getName(), fieldName, getFlexTypeId(), properties);
        MainEntityType flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(args);
        // Failure to build the flex entity type raises KDException naming this field.
        if (flexEntityType == null) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[] {
                    String.format(ResManager.loadKDString("%s的弹性域类型没有构造成功", "FlexProp_5", BOS_ENTITY_METADATA), this.getName())});
        }
        //获取数据路由
        String dbRouteKey = DBRoute.basedata.getRouteKey();
        if (StringUtils.isNotEmpty(flexEntityType.getDBRouteKey())) {
            dbRouteKey = flexEntityType.getDBRouteKey();
        }
        for (IDataEntityProperty dataEntityProperty : flexEntityType.getProperties()) {
            //取动态弹性域属性显示别名，为空则属性无效
            if (dataEntityProperty.getDisplayName() == null) {
                continue;
            }
            // The first two characters are dropped before splitting: a property "ab12__k3" becomes
            // "12__k3", so for a field "flex" the dimension name is "flex_k3".
            String[] keys = dataEntityProperty.getName().substring(2).split("__");
            String propName = this.getName() + "_" + keys[1];
            // The dimension type is built before the kind check, so a named property that is
            // neither text nor basedata raises NotSupportedException here.
            DynamicObjectType dt = getFlexDataType(flexType, propName, dataEntityProperty, dbRouteKey);
            // 普通类型
            if (dataEntityProperty instanceof TextProp || dataEntityProperty instanceof BasedataProp) {
                RegisterFlexPropertyArgs registerPropertyArgs = registerProperty(dt, propName, dataEntityProperty,
                        entityType);
                //注册元数据服务回调
                registerPropertyListeners.add(new FlexPropRegisterPropertyListener(registerPropertyArgs));
            }
        }
        // 创建属性索引
        entityType.createPropIndexsNoCache();
        // Each registration is reported to the callback in the order it was made; the returned
        // list is the same either way.
        if (registerPropertyListener != null) {
            for (IRegisterPropertyListener rListener : registerPropertyListeners) {
                if (rListener instanceof FlexPropRegisterPropertyListener) {
                    registerPropertyListener
                            .registerProperty(((FlexPropRegisterPropertyListener) rListener).getRegisterFlexPropertyArgs());
                }
            }
        }
        return registerPropertyListeners;
    }
}
