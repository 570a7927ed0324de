/*
 * Describes one filterable field of an entity, resolved from a dotted property path that can pass
 * through entries, join properties of a query type and basedata references. The static factories
 * walk that path over the matching types, then ask the source property's IFieldHandle to create
 * the instance, which holds up to three chained properties (source, refProp1, refProp2). From that
 * chain the constructor derives the ORM full name, the caption, the db type, the compare group and
 * the combo items, and privacy settings narrow the compare types. createFilterColumn turns the
 * result into a filter-column map, and convertToId rebuilds a basedata-valued field as a filter on
 * the referenced primary key.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.entity.CompareTypeField;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ICompareTypeConfig;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterField {

    /**
     * Instance logger; in the code shown it is used only for the debug message in
     * isDesenAndNoSearch.
     */
    Log log = LogFactory.getLog(FilterField.class);

    /**
     * Name of the item property inside a multi-basedata collection; innerCreate inserts it into
     * paths, and the conversion methods use it to reach the referenced basedata.
     */
    public static final String FBASEDATAID = "fbasedataid";

    /**
     * Suffix that buildFullFieldName appends after a MulBasedataProp name, so "mulbd" becomes
     * "mulbd.fbasedataid".
     */
    public static final String FBASEDATAID2 = ".fbasedataid";

    private int seq;

    /**
     * For a query type this is the query type's name, otherwise the name of the source property's
     * parent type.
     */
    private String entityKey;//所属实体标识

    /**
     * Name of the source property's parent type; for a query field inside an entry reached through
     * a join, innerCreate prefixes it with the join name.
     */
    private String subEntityName;

    /**
     * The constructor sets this to the joined chain keys, but innerCreate overwrites it with the
     * requested path; equals, hashCode and toString all read it.
     */
    private String fieldName;//映射全名

    /**
     * Built by buildFullFieldName from the ORM names of the chain, then prefixed with the join
     * name for query types.
     */
    private String fullFieldName;//数据类型全名

    private LocaleString caption;//标题 格式：实体标题.属性名称.属性名称

    /**
     * Always the last non-null property of the chain: refProp2, else refProp1, else the source
     * property.
     */
    private IDataEntityProperty fieldProp;//过滤字段对象
    /**
     * The chain is srcFieldProp, then refProp1 read from it, then refProp2 read from refProp1;
     * getValueFast follows the same order.
     */
    private String srcFieldKey;
    private IDataEntityProperty srcFieldProp;
    private String refPropKey1;
    private IDataEntityProperty refProp1;
    private String refPropKey2;
    private IDataEntityProperty refProp2;
    /**
     * Set only by innerCreate, when a query path starts at a join property.
     */
    private JoinProperty joinProperty;

    /**
     * Name of fieldProp, the property at the end of the chain.
     */
    private String refPropKey;
    private String refEntityId;

    /**
     * Db type of the last IFieldHandle in the chain; -9 when the chain has none.
     */
    private int fieldType;//字段类型

    /**
     * The default "0" is overwritten by the chain constructor with the end property's default.
     */
    protected String defaultCompareTypeId = "0";//默认比较方式

    protected String defaultMultiCompareTypeId = "0";//多维字段默认比较方式

    /**
     * Can hold several group ids separated by commas; setCompareGroupID1 replaces it with a fixed
     * group for encrypted fields.
     */
    private String compareGroupID;//比较方式组ID

    /**
     * Filled by setCompareGroupID1, or lazily by getCompareTypes when still null.
     */
    private List<CompareType> compareTypes;//比较方式

    private List<ValueMapItem> comboItems;//组合选择项

    /**
     * Control type taken from refProp1 or the source property; createFilterColumn uses it in place
     * of a plain "text" control.
     */
    private String baseDataFilterControlType;//基础资料对应的过滤器控件类型

    MainEntityType mainType;

    /**
     * Set by innerCreate and the conversion methods; getLatestParent returns it first when it is
     * not null.
     */
    private IDataEntityProperty lastBasedataProp = null;//末尾基础资料字段

    //是否是多维字段
    private boolean isMulBasedata;

    /**
     * Returns null for a blank name or for a path whose source property cannot be resolved or
     * cannot create a filter field.
     */
    public static FilterField create(MainEntityType mainType, String fieldName) {
        return innerCreate(mainType, fieldName, null);
    }

    /**
     * baseEntityId selects which complex type an ItemClassProp on the path points to.
     */
    public static FilterField createForItemClassProp(MainEntityType mainType, String fieldName, String baseEntityId) {
        return innerCreate(mainType, fieldName, baseEntityId);
    }

    /**
     * Resolves the source property, walks the remaining segments to find the last basedata
     * property (inserting fbasedataid after multi-basedata segments), has the source create the
     * field, then applies query-type prefixes and the join compare-type limits.
     */
    private static FilterField innerCreate(MainEntityType mainType, String fieldName, String baseEntityId) {
        if (StringUtils.isBlank(fieldName)) {
            return null;
        }
        // Example: "entryentity.material.number" splits into three segments.
        String[] keys = StringUtils.split(fieldName, ".");// 全字段名
        List<String> propNames = new ArrayList<>(10);

        // A mutable copy is needed, because segments are later removed from the front and
        // fbasedataid is inserted.
        for (int i = 0; i < keys.length; i++) {
            propNames.add(keys[i]);
        }
        IDataEntityProperty srcFieldProp = null;
        MainEntityType parenType = mainType;
        DynamicProperty parentProp = null;
        String joinPropName = "";

        if (mainType instanceof QueryEntityType) {
            QueryEntitySrcResult queryEntitySrcResult = getQueryEntitySrcFieldProp(mainType, fieldName, propNames);
            srcFieldProp = queryEntitySrcResult.getDataEntityProperty();
            joinPropName = queryEntitySrcResult.getJoinPropertyName();
            // Drops leading segments until the first one names the source property. Example: for
            // "billjoin.material.number" with billjoin a join property, the source is material, so
            // "billjoin" is removed, leaving [material, number].
            while (srcFieldProp != null && !propNames.get(0).equals(srcFieldProp.getName())) {
                propNames.remove(0);
            }

            // After a join, the segments are looked up in the joined type, and the join property
            // acts as the parent of the first one.
            if (StringUtils.isNotBlank(joinPropName)) {
                JoinProperty joinProperty = (JoinProperty) mainType.findProperty(joinPropName);
                parenType = (MainEntityType) joinProperty.getComplexType();
                parentProp = joinProperty;
            }
        } else {
            srcFieldProp = mainType.findProperty(propNames.get(0));
        }


        // Fallback when findProperty gives nothing but the type's own property map has the first
        // segment.
        if (srcFieldProp == null && mainType.getProperties().containsKey(propNames.get(0))) {
            srcFieldProp = mainType.getProperties().get(propNames.get(0));
        }


        // Descends through entries. Example: [entryentity, qty] drops "entryentity", and the
        // source becomes qty from the entry item type.
        while (srcFieldProp instanceof EntryProp && propNames.size() > 1) {
            propNames.remove(0);
            srcFieldProp = ((EntryProp) srcFieldProp).getItemType().getProperties().get(propNames.get(0));
        }
        // A path that ends on an entry itself filters on that entry's primary key, so the path
        // becomes just that key's name.
        if (srcFieldProp instanceof EntryProp) {
            propNames.clear();
            srcFieldProp = ((EntryProp) srcFieldProp).getItemType().getPrimaryKey();
            propNames.add(srcFieldProp.getName());
        }
        if (srcFieldProp == null) {
            return null;
        }
        FilterField filterField = null;
        // Iterates over a copy, because the loop inserts fbasedataid into propNames while it runs.
        Iterator<String> iterator = new ArrayList<>(propNames).iterator();
        DynamicProperty lastBasedataProp = null;
        // size is the length before any insertion; the multi-basedata tests below compare against
        // this fixed value.
        int size = propNames.size();
        int fromindex = -1;

        while (iterator.hasNext()) {
            String name = iterator.next();
            // indexOf finds the first occurrence, which is wrong when a name repeats.
            int index = propNames.indexOf(name);//字段的下标

            // When this segment repeats the previous one, indexOf returns the previous position,
            // so the scan continues past it. Example: in [a, b, b] the second b first gives 1,
            // equal to fromindex, and the scan finds 2.
            if (index > -1 && index == fromindex) {
                for (int i = fromindex + 1; i < propNames.size(); i++) {
                    if (name.equals(propNames.get(i))) {
                        index = i;
                        break;
                    }
                }
            }

            fromindex = index;

            // A segment following a MulBasedataProp gets fbasedataid inserted before it. Example:
            // [mulbd, number]; at "number" index 1 equals size-1, so the list becomes [mulbd,
            // fbasedataid, number], and mulbd is recorded as the last basedata property.
            if (parentProp instanceof MulBasedataProp && !FBASEDATAID.equals(name) && (index + 1 < size && !FBASEDATAID.equals(propNames.get(index + 1)) || index == size - 1)) {
                lastBasedataProp = parentProp;
                propNames.add(index, FBASEDATAID);
            } else if (parentProp instanceof MulBasedataProp && !FBASEDATAID.equals(name) && index - 1 > -1 && !FBASEDATAID.equals(propNames.get(index - 1))) {
                lastBasedataProp = parentProp;
                propNames.add(index, FBASEDATAID);
            } else if (parentProp instanceof IBasedataField || parentProp instanceof IRefBillField) {
                lastBasedataProp = parentProp;
            }

            // Looks the segment up in the type reached so far: the main type, a joined type or a
            // basedata's complex type.
            DynamicProperty property = (DynamicProperty) parenType.findProperty(name);

            // Moves into the referenced basedata type so the next segment resolves there; for an
            // ItemClassProp the type comes from baseEntityId, falling back to the default complex
            // type when that gives null.
            if (property instanceof IBasedataField) {
                if (property instanceof ItemClassProp) {
                    parenType = ((ItemClassProp) property).getComplexType(baseEntityId);
                    if (parenType == null) {
                        parenType = (MainEntityType) ((IBasedataField) property).getComplexType();
                    }
                } else {
                    parenType = (MainEntityType) ((IBasedataField) property).getComplexType();
                }
            }
            parentProp = property;
        }
        // A path ending on a basedata or referenced-bill property counts that property itself as
        // the last basedata.
        if (parentProp instanceof IBasedataField || parentProp instanceof IRefBillField) {
            lastBasedataProp = parentProp;
        }
        // The joined path includes any fbasedataid inserted above, and this is what the source
        // property receives.
        String refPropName = StringUtils.join(propNames.toArray(), ".");
        // Only an IFieldHandle that is not a join property can create the field; in every other
        // case the method returns null below.
        if (srcFieldProp instanceof IFieldHandle && !(srcFieldProp instanceof JoinProperty)) {
            if (srcFieldProp instanceof ItemClassProp && baseEntityId != null) {
                filterField = ((ItemClassProp) srcFieldProp).createFilterField(mainType, refPropName, baseEntityId);
            } else {
                filterField = ((IFieldHandle) srcFieldProp).createFilterField(mainType, refPropName);//调用对应字段的create方法生成对应的filterfield
            }
        }
        if (filterField == null) {
            return null;
        }

        if (mainType instanceof QueryEntityType) {
            // Example: joinPropName "billjoin" gives the prefix "billjoin.", so "material.number"
            // becomes "billjoin.material.number".
            String preFieldPropName = StringUtils.isBlank(joinPropName) ? "" : (joinPropName + ".");
            filterField.setFullFieldName(preFieldPropName + filterField.getFullFieldName());

            if (filterField.getSrcFieldProp().getParent() instanceof EntryType) {
                filterField.setSubEntityName(preFieldPropName + filterField.getSubEntityName());
            }


            if (StringUtils.isNotBlank(joinPropName)) {
                // Copied into an effectively final local so that the lambda below can read it.
                DynamicProperty finalLastBasedataProp = lastBasedataProp;
                IDataEntityProperty property = mainType.findProperty(joinPropName);
                if (property instanceof JoinProperty) {
                    // The compare types are removed from the live list that getCompareTypes
                    // returns; the NOTISNULL type is kept even though it may share one of these
                    // operators.
                    filterField.setJoinProperty((JoinProperty) property);

                    //多维字段检索去除<> , not like ,not in
                    filterField.getCompareTypes().removeIf(p -> {
                        return mainType instanceof QueryEntityType && property instanceof JoinProperty
                                && finalLastBasedataProp instanceof MulBasedataProp &&
                                ("<>".equals(p.getOperate())
                                        || "NOT LIKE".equals(p.getOperate())
                                        || "Not IN".equals(p.getOperate())) &&
                                !"NOTISNULL".equals(p.getValue());
                    });

                }
            }

        }

        // Overwrites the key path built by the constructor with the full requested name, including
        // any join prefix, which equality then uses.
        filterField.setFieldName(fieldName);//这里默认取全字段映射名
        filterField.setMainType(mainType);
        filterField.setLastBasedataProp(lastBasedataProp);
        // The flag is true only when the last basedata property found on the path is multi-valued.
        filterField.setMulBasedata((lastBasedataProp instanceof MulBasedataProp));
        return filterField;
    }

    /**
     * Carries the source property found for a query-type path, the type it belongs to and, when
     * the path starts at a join property, that join's name.
     */
    static class QueryEntitySrcResult {
        private IDataEntityProperty dataEntityProperty;
        private MainEntityType mainType;

        private String joinPropertyName;

        QueryEntitySrcResult(IDataEntityProperty dataEntityProperty, MainEntityType mainType) {
            this.dataEntityProperty = dataEntityProperty;
            this.mainType = mainType;
        }

        IDataEntityProperty getDataEntityProperty() {
            return dataEntityProperty;
        }

        MainEntityType getMainType() {
            return mainType;
        }

        public String getJoinPropertyName() {
            return joinPropertyName;
        }

        public void setJoinPropertyName(String joinPropertyName) {
            this.joinPropertyName = joinPropertyName;
        }
    }

    /**
     * Finds the source property of a query-type path. A single segment is looked up in the main
     * type. A path equal to the main type's name plus its primary key name resolves to the
     * property named by the second segment. A path starting at a join property resolves its next
     * segment in the joined type and records the join name. Any other path falls back to the main
     * type's first segment.
     */
    private static QueryEntitySrcResult getQueryEntitySrcFieldProp(MainEntityType mainType, String fieldName, List<String> propNames) {

        if (propNames.size() > 1) {
            String propName = propNames.get(0);
            //根据检索条件的类先过快速滤一下
            if (fieldName.equals(mainType.getName() + "." + mainType.getPrimaryKey().getName())) {
                propName = propNames.get(1);
                return new QueryEntitySrcResult(mainType.getProperty(propName), mainType);
            }

            IDataEntityProperty dp = mainType.findProperty(propName);
            if (dp instanceof JoinProperty) {
                JoinProperty joinProp = (JoinProperty) dp;
                MainEntityType complexType = (MainEntityType) joinProp.getComplexType();
                // Strips the join name and its dot. Example: "billjoin.material.number" becomes
                // "material.number", whose first part "material" is looked up in the joined type.
                String subPropName = fieldName.substring(propName.length());
                if (subPropName.startsWith(".")) {
                    subPropName = subPropName.substring(1);
                }

                QueryEntitySrcResult queryEntitySrcResult = new QueryEntitySrcResult(complexType.findProperty(StringUtils.split(subPropName, ".")[0]), complexType);
                queryEntitySrcResult.setJoinPropertyName(propName);
                return queryEntitySrcResult;
            } else {
                return new QueryEntitySrcResult(mainType.findProperty(propNames.get(0)), mainType);//如果联查字段在联查实体从中没有定义，则到主类型中获取。
            }
        } else {
            return new QueryEntitySrcResult(mainType.findProperty(propNames.get(0)), mainType);
        }
    }

    /**
     * Leaves every field unset; compareGroupID stays null until it is set.
     */
    public FilterField() {
    }

    /**
     * Builds the field from a chain of up to three properties. Example: source material and
     * refProp1 number give fieldName "material.number" with fieldProp number. The source property
     * must have a parent and the end property must be an IFieldHandle, because both are cast or
     * dereferenced below.
     */
    public FilterField(MainEntityType mainType, IDataEntityProperty srcFieldProp, IDataEntityProperty refProp1,
                       IDataEntityProperty refProp2, String refEntityId) {
        this.refEntityId = refEntityId;
        this.fieldProp = srcFieldProp;
        this.srcFieldProp = srcFieldProp;
        this.srcFieldKey = srcFieldProp.getName();
        if (mainType instanceof QueryEntityType) {
            this.entityKey = mainType.getName();
        } else {
            this.entityKey = this.srcFieldProp.getParent().getName();
        }
        this.subEntityName = this.srcFieldProp.getParent().getName();
        this.mainType = mainType;

        List<String> keys = new ArrayList<>();
        keys.add(this.srcFieldKey);
        this.refProp1 = refProp1;
        if (refProp1 != null) {
            this.fieldProp = refProp1;
            this.refPropKey1 = refProp1.getName();
            keys.add(this.refPropKey1);
        }
        this.refProp2 = refProp2;
        if (refProp2 != null) {
            this.fieldProp = refProp2;
            this.refPropKey2 = refProp2.getName();
            keys.add(this.refPropKey2);
        }
        this.refPropKey = this.fieldProp.getName();
        this.fieldName = StringUtils.join(keys.toArray(), ".");
        // These derivations read refProp1 and refProp2, so they must run after both are assigned.
        this.fullFieldName = this.buildFullFieldName();
        this.caption = new LocaleString(this.getFullFieldCaption1());
        this.fieldType = this.buildFieldType();
        String parentCompareGroupID = null;
        // Default compare ids come from the end of the chain, not from the source property.
        String defCompareTypeId = ((IFieldHandle) this.fieldProp).getDefaultCompareTypeId();
        String defMultiCompareTypeId = ((IFieldHandle) this.fieldProp).getDefaultMultiCompareTypeId();

        // With two levels, the parent group and the control type both come from refProp1.
        if (this.refProp2 != null) {
            //如果是含两级属性字段，直接使用上级属性的比较方式
            parentCompareGroupID = ((IFieldHandle) this.refProp1).getCompareGroupID();
            this.baseDataFilterControlType = ((IFieldHandle) this.refProp1).getFilterControlType();
        } else if (this.refProp1 != null) {
            // With one level, date, combo, boolean and time references take refProp1's group;
            // other references take the source property's group and control type.
            if (this.refProp1 instanceof DateTimeProp || this.refProp1 instanceof ComboProp ||
                    this.refProp1 instanceof BooleanProp || this.refProp1 instanceof TimeProp) {
                parentCompareGroupID = ((IFieldHandle) this.refProp1).getCompareGroupID();
                this.baseDataFilterControlType = ((IFieldHandle) this.refProp1).getFilterControlType();
            } else {
                parentCompareGroupID = ((IFieldHandle) this.srcFieldProp).getCompareGroupID();
                this.baseDataFilterControlType = ((IFieldHandle) this.srcFieldProp).getFilterControlType();
            }
        }
        this.defaultCompareTypeId = defCompareTypeId;
        this.defaultMultiCompareTypeId = defMultiCompareTypeId;
        // Runs before the loop below, because it creates the compareTypes list that the loop
        // extends.
        this.setCompareGroupID1(((IFieldHandle) this.fieldProp).getCompareGroupID());

        // From the parent group, adds only types that need no input and have a class name,
        // skipping duplicates and the ISNULL and NOTISNULL types.
        if (parentCompareGroupID != null) {
            for (CompareType compareType : FilterMetadata.get().getCompareTypes(parentCompareGroupID)) {
                if (!compareType.isNeedInput() && StringUtils.isNotBlank(compareType.getClassName())
                        && !compareTypes.contains(compareType)) {
                    if (!"ISNULL".equals(compareType.getValue()) && !"NOTISNULL".equals(compareType.getValue())) {
                        this.compareTypes.add(compareType);
                    }
                }
            }
        }
        // Combo items are read from fieldProp, the end of the chain.
        this.comboItems = new ArrayList<>();
        this.comboItems.addAll(this.buildComboItems());
    }

    /**
     * Builds a field with no property chain; compareTypes are then loaded lazily from
     * compareGroupID, and members that read the chain have nothing to work with.
     */
    public FilterField(LocaleString caption, String fieldName, String entityKey, String compareGroupID, int fieldType) {
        this.caption = caption;
        this.fieldName = fieldName;
        this.entityKey = entityKey;
        this.compareGroupID = compareGroupID;
        this.fieldType = fieldType;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public void setMainType(MainEntityType mainType) {
        this.mainType = mainType;
    }

    @SimplePropertyAttribute
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getSubEntityName() {
        return subEntityName;
    }

    void setSubEntityName(String subEntityName) {
        this.subEntityName = subEntityName;
    }

    @SimplePropertyAttribute
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Changing the name changes equals and hashCode, so do not change it while the field is held
     * in a hash-based collection.
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public void setFullFieldName(String fullFieldName) {
        this.fullFieldName = fullFieldName;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public String getSrcFieldKey() {
        return srcFieldKey;
    }

    public IDataEntityProperty getRefProp1() {
        return refProp1;
    }

    public String getRefPropKey1() {
        return refPropKey1;
    }

    public IDataEntityProperty getRefProp2() {
        return refProp2;
    }

    public JoinProperty getJoinProperty() {
        return joinProperty;
    }

    void setJoinProperty(JoinProperty joinProperty) {
        this.joinProperty = joinProperty;
    }

    public String getRefPropKey2() {
        return refPropKey2;
    }

    public String getRefPropKey() {
        return refPropKey;
    }

    public void setRefPropKey(String refPropKey) {
        this.refPropKey = refPropKey;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public void setRefEntityId(String refEntityId) {
        this.refEntityId = refEntityId;
    }

    @SimplePropertyAttribute
    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    @SimplePropertyAttribute
    public String getDefaultCompareTypeId() {
        return this.defaultCompareTypeId;
    }

    public void setDefaultCompareTypeId(String defaultCompareID) {
        this.defaultCompareTypeId = defaultCompareID;
    }

    @SimplePropertyAttribute
    public String getDefaultMultiCompareTypeId() {
        return this.defaultMultiCompareTypeId;
    }

    public void setDefaultMultiCompareTypeId(String defaultCompareID) {
        this.defaultMultiCompareTypeId = defaultCompareID;
    }

    public String getCompareGroupID() {
        return this.compareGroupID;
    }

    /**
     * Recomputes the group through the privacy rules and replaces compareTypes, discarding any
     * types removed or added before.
     */
    public void setCompareGroupID(String compareGroupID) {
        this.setCompareGroupID1(compareGroupID);
    }

    /**
     * Picks the group (forced for encrypted or privacy fields, otherwise the given one), then
     * loads its compare types, drops one of them for privacy fields, and stores the result in a
     * new list.
     */
    private void setCompareGroupID1(String compareGroupID) {
        if (this.srcFieldProp instanceof ISimpleProperty && ((ISimpleProperty) this.srcFieldProp).isEncrypt()) {
            this.compareGroupID = "0";
        } else {
            //隐私数据字段使用受限的比较方式组
            if (isEncryptField()) {
                //如果是Combo类型，只支持=，!=
                if (this.getSrcFieldProp() instanceof ComboProp) {
                    this.compareGroupID = "10";
                } else {
                    this.compareGroupID = "0";
                }
            } else {
                this.compareGroupID = compareGroupID;
            }
        }
        this.compareTypes = new ArrayList<>();
        // The group id can be a comma-separated list; each part is a separate group.
        String[] groupIds = StringUtils.split(this.compareGroupID, ",");

        //基础资料字段将比较方式组"1"排在最前
        if (srcFieldProp instanceof IBasedataField) {
            // Sorting the list view reorders groupIds itself, because Arrays.asList is backed by
            // the array. Example: "3,1,2" becomes "1,2,3"; other ids keep string order, so "10"
            // comes before "2".
            java.util.Collections.sort(Arrays.asList(groupIds), (u1, u2) -> {
                if ("1".equals(u1)) {
                    return -1;
                } else {
                    return u1.compareTo(u2);
                }
            });
        }

        List<CompareType> list = FilterMetadata.get().getCompareTypes(String.join(",", groupIds));
        //如果是密级字段，需要去掉like比较方式
        if (isEncryptField()) {
            //如果是string类型，则去掉Like
            if ("0".equals(this.compareGroupID)) {
                list.remove(1);
                //如果是Combo类型，只支持=，!=
            } else if ("10".equals(this.compareGroupID)) {
                list.remove(1);
            }
        }

        this.compareTypes.addAll(list);
    }

    /**
     * Returns null when the default id is not among the current compare types.
     */
    public CompareType getDefaultCompareType() {
        return this.getCompareType(this.defaultCompareTypeId);
    }

    public CompareType getDefaultMultiCompareType() {
        return this.getCompareType(this.defaultMultiCompareTypeId);
    }

    /**
     * Returns the live list, so callers such as innerCreate's removeIf change this field's own
     * types.
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = CompareType.class)
    public List<CompareType> getCompareTypes() {
        if (this.compareTypes == null) {
            this.compareTypes = new ArrayList<>();
            this.compareTypes.addAll(FilterMetadata.get().getCompareTypes(this.compareGroupID));
        }
        return compareTypes;
    }

    public void setCompareTypes(List<CompareType> compareTypes) {
        this.compareTypes = compareTypes;
    }

    /**
     * Ids are compared ignoring case; the first match wins, and null comes back when none matches.
     */
    public CompareType getCompareType(String compareTypeId) {
        for (CompareType compareType : this.getCompareTypes()) {
            if (compareType.getId().equalsIgnoreCase(compareTypeId)) {
                return compareType;
            }
        }
        return null;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    public String getBaseDataFilterControlType() {
        return baseDataFilterControlType;
    }

    void setLastBasedataProp(IDataEntityProperty lastBasedataProp) {
        this.lastBasedataProp = lastBasedataProp;
    }

    public boolean isMulBasedata() {
        return isMulBasedata;
    }

    void setMulBasedata(boolean mulBasedata) {
        isMulBasedata = mulBasedata;
    }

    /**
     * Reads the control type from the end of the chain; fieldProp must be an IFieldHandle.
     */
    public String getFilterControlType() {

        return ((IFieldHandle) this.fieldProp).getFilterControlType();
    }

    /**
     * 生成过滤列信息
     */
    public Map<String, Object> createFilterColumn() {
        // Same as createFilterColumn(true).
        return createFilterColumn(true);
    }

    //用于缓存自定义比较方式，过滤字段维护自定义比较方式时使用
    List<CompareType> customCompareTypes = new ArrayList<>(10);

    /**
     * Custom types are kept in front of the configured and standard types in getCustomCompareTypes
     * and getAllCompareTypes.
     */
    public void addCustomCompareType(CompareType compareType) {
        addCustomCompareTypes(Collections.singletonList(compareType));
    }

    public void addCustomCompareTypes(List<CompareType> compareTypes) {
        this.customCompareTypes.addAll(compareTypes);
    }

    /**
     * Configuration is read from getLatestParent, so a field reached through basedata takes its
     * config from that basedata property, and each call builds new CompareType instances from the
     * config.
     */
    public List<CompareType> getCustomCompareTypes() {
        // 字段自定义比较方式。
        IDataEntityProperty fieldProp2 = this.getLatestParent();
        // Each call appends the configured types to a new copy of the cached list, so anything added
        // through addCustomCompareType stays in front of them.
        List<CompareType> result = new ArrayList<>(customCompareTypes);
        if (((fieldProp2 instanceof ICompareTypeConfig) && ((ICompareTypeConfig) fieldProp2).getCompareTypeConfig() != null)) {
            for (CompareTypeField compareTypeField : ((ICompareTypeConfig) fieldProp2).getCompareTypeConfig().getCompareTypeFields()) {
                result.add(compareTypeField.createCompareType());
            }
        }
        return result;
    }

    /**
     * Duplicates between the custom and standard types are not removed.
     */
    public List<CompareType> getAllCompareTypes() {
        List<CompareType> result = new ArrayList<>();
        List<CompareType> customCompareTypes = this.getCustomCompareTypes();
        result.addAll(customCompareTypes);
        result.addAll(this.getCompareTypes());
        return result;
    }

    /**
     * Builds the column map read by the filter UI: entity, field name, caption, db type, control
     * type, optional entityId and items, and compare types.
     */
    public Map<String, Object> createFilterColumn(boolean isNeedCompareTypeField) {
        Map<String, Object> map = new HashMap<>();
        map.put("entryEntity", this.entityKey);
        map.put("fieldName", this.fieldName);
        map.put("fieldCaption", this.caption.toString());
        map.put("fieldType", this.fieldType);
        String type = this.getFilterControlType();
        //若是文本类型且不是分录字段，用基础资料上的控件类型
        if ("text".equals(type) && (this.getFieldProp() == null || !(this.getFieldProp().getParent() instanceof EntryType)) && StringUtils.isNotEmpty(this.baseDataFilterControlType)) {
            type = this.baseDataFilterControlType;
        }
        // entityId carries the referenced entity; the multitext check below can overwrite it.
        if (StringUtils.isNotBlank(this.refEntityId)) {
            map.put("entityId", this.refEntityId);
        }
        //解决flex直接拖到分录字段中和分录的主Id字段展开拖到分录字段中，显示不同控件类型的问题
        if ((this.refEntityId == null && "text".equals(this.getFilterControlType())
                && this.getSrcFieldProp() instanceof FlexProp)
                || (this.refEntityId == null && this.getSrcFieldProp() instanceof TextProp)
                || (StringUtils.isNotBlank(this.refEntityId) && StringUtils.isNotEmpty(this.baseDataFilterControlType) &&
                (this.getFieldProp() != null) && (this.getFieldProp().getParent() instanceof EntryType) && (this.getFieldProp() instanceof TextProp))) {
            // Covers a flex source with a text control and no referenced entity, any TextProp
            // source with no referenced entity, and an entry text field with both a referenced
            // entity and a basedata control type.
            map.put("entityId", "bos_multitext");
        }
        map.put("type", type);
        // Items are sent only for enum controls, which is what combo and boolean fields have from
        // buildComboItems.
        if ("enum".equals(type)) {
            map.put("items", this.comboItems);
        }
        map.put("compareGroupID", this.compareGroupID);
        // The primary key of a basedata field is shown as a basedata control; this branch adds the
        // no-input types of group "2", puts no compareTypes entry itself, and passes the map and
        // the parameters to the basedata property's afterCreateFilterColumn.
        if ((this.getLatestParent() instanceof IBasedataField) && (this.getFieldProp() instanceof PKFieldProp)) {
            map.put("type", "basedata");
            List<CompareType> compareTypeList = new ArrayList<>(this.compareTypes.size() + 2);
            compareTypeList.addAll(this.getCompareTypes());
            for (CompareType compareType : FilterMetadata.get().getCompareTypes("2")) {
                if (!compareType.isNeedInput() && StringUtils.isNotBlank(compareType.getClassName())
                        && !compareTypeList.contains(compareType)) {
                    compareTypeList.add(compareType);
                }
            }
            ColumnParam param = new ColumnParam(true);
            param.setFilterField(this);
            param.setCompareTypes(compareTypeList);
            param.setCompareTypeDtos(FilterUtil.getCompareTypeDtos(compareTypeList));
            ((IFieldHandle) this.getLatestParent()).afterCreateFilterColumn(map, param);
        } else {

            /*
             * 获取终端实际的比较方式
             */
            List<CompareType> myCompareTypes = new ArrayList<>();
            // Custom types go first, as in getAllCompareTypes; the last flag passed on is true
            // only when the latest parent is not basedata.
            myCompareTypes.addAll(this.getCustomCompareTypes());
            myCompareTypes.addAll(this.getCompareTypes());
            myCompareTypes = EntityTypeUtil.setCompareTypes(myCompareTypes, isNeedCompareTypeField, true, !(this.getLatestParent() instanceof IBasedataField));
            map.put("compareTypes", FilterUtil.getCompareTypeDtos(myCompareTypes));
        }
        return map;
    }

    /**
     * Two fields are equal when their field names are equal; any other object falls back to
     * identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterField) {
            FilterField state = (FilterField) obj;
            return state.getFieldName().equals(this.fieldName);
        }
        return super.equals(obj);
    }

    /**
     * Consistent with equals, since both use fieldName only.
     */
    @Override
    public int hashCode() {
        return this.fieldName.hashCode();
    }

    @Override
    public String toString() {
        return this.fieldName;
    }

    ////////////////- init method

    private String buildFullFieldName() {
        // Example: source material in entry "entryentity" with refProp1 number gives
        // "entryentity.material.number"; a multi-basedata source followed by a reference other
        // than fbasedataid gives "mulbd.fbasedataid.number".
        List<String> propNames = new ArrayList<>();
        String srcPropFullName = buildPropORMFullNameByName(
                srcFieldProp instanceof MulBasedataProp && refProp1 != null && !FBASEDATAID.equals(refProp1.getName()) ?
                        srcFieldProp.getName() + FBASEDATAID2 : srcFieldProp.getName(), this.srcFieldProp.getParent());
        propNames.add(srcPropFullName);

        if (this.refProp1 != null) {
            String refProp1FullName = buildPropORMFullNameByName(
                    refProp1 instanceof MulBasedataProp ? refProp1.getName() + FBASEDATAID2 : refProp1.getName(),
                    refProp1.getParent());
            propNames.add(refProp1FullName);
            if (this.refProp2 != null) {
                String refProp2FullName = buildPropORMFullNameByName(
                        refProp2 instanceof MulBasedataProp ? refProp2.getName() + FBASEDATAID2 : refProp2.getName(),
                        refProp2.getParent());
                propNames.add(refProp2FullName);
            }
        }
        return StringUtils.join(propNames.toArray(), ".");//引用全名 EntityName.PropName
    }

    /**
     * 生成字段的全名
     */
    public static String buildPropORMFullName(IDataEntityProperty prop) {
        // Same rules as buildPropORMFullNameByName, applied to the property's own name and parent.
        return buildPropORMFullNameByName(prop.getName(), prop.getParent());
    }

    /**
     * Prefixes the name by its parent type. A sub-entry adds its parent entry and itself
     * ("entry.subentry.qty"); an entry adds itself ("entryentity.qty"), as does a name starting
     * with the type name plus "__"; otherwise only the bare name is returned.
     */
    public static String buildPropORMFullNameByName(String name, IDataEntityType iDataEntityType) {
        StringBuilder fullPropName = new StringBuilder();
        String name2 = iDataEntityType.getName();
        if (iDataEntityType instanceof SubEntryType) {
            fullPropName.append(iDataEntityType.getParent().getName());
            fullPropName.append(".");
            fullPropName.append(name2);
            fullPropName.append(".");
            fullPropName.append(name);
        } else if (iDataEntityType instanceof EntryType || name.startsWith(name2 + "__")) {
            fullPropName.append(name2);
            fullPropName.append(".");
            fullPropName.append(name);
        } else {
            fullPropName.append(name);
        }
        return fullPropName.toString();
    }

    public String getFullFieldCaption() {
        return this.getFullFieldCaption1();
    }

    /**
     * Joins display names, or names where no display name exists, with dots: the entry caption
     * first when the source is in an entry, then each property of the chain. Example:
     * "Entry.Material.Number". The parent must be an EntityType and each property a
     * DynamicProperty, since both are cast.
     */
    private String getFullFieldCaption1() {
        List<String> propCaptions = new ArrayList<>();
        EntityType entityType = (EntityType) srcFieldProp.getParent();
        if (entityType instanceof EntryType) {
            if (entityType.getDisplayName() != null) {
                propCaptions.add(entityType.getDisplayName().toString());
            } else {
                propCaptions.add(entityType.getName());
            }
        }

        if (((DynamicProperty) srcFieldProp).getDisplayName() != null) {
            propCaptions.add(((DynamicProperty) srcFieldProp).getDisplayName().toString());
        } else {
            propCaptions.add(srcFieldProp.getName());
        }
        if (this.refProp1 != null) {
            if (((DynamicProperty) this.refProp1).getDisplayName() != null) {
                propCaptions.add(((DynamicProperty) this.refProp1).getDisplayName().toString());
            } else {
                propCaptions.add(this.refProp1.getName());
            }
        }
        if (this.refProp2 != null) {
            if (((DynamicProperty) this.refProp2).getDisplayName() != null) {
                propCaptions.add(((DynamicProperty) this.refProp2).getDisplayName().toString());
            } else {
                propCaptions.add(this.refProp2.getName());
            }
        }
        return StringUtils.join(propCaptions.toArray(), ".");
    }

    /**
     * The last IFieldHandle in the chain decides. Example: source basedata with refProp1 a text
     * property gives the text property's db type.
     */
    private int buildFieldType() {
        int dbType = -9;
        if (srcFieldProp instanceof IFieldHandle) {
            dbType = ((IFieldHandle) srcFieldProp).getDbType();
        }
        if (this.refProp1 != null && (this.refProp1 instanceof IFieldHandle)) {
            dbType = ((IFieldHandle) this.refProp1).getDbType();
        }
        if (this.refProp2 != null && (this.refProp2 instanceof IFieldHandle)) {
            dbType = ((IFieldHandle) this.refProp2).getDbType();
        }
        return dbType;
    }

    /**
     * Combo fields copy their items; boolean fields get "1" and "0" with localized yes and no
     * captions; all other fields get an empty list.
     */
    private List<ValueMapItem> buildComboItems() {
        List<ValueMapItem> list = new ArrayList<>();
        if (this.fieldProp instanceof ComboProp) {
            list.addAll(((ComboProp) this.fieldProp).getComboItems());
        } else if (this.fieldProp instanceof BooleanProp) {
            ValueMapItem comboItem1 = new ValueMapItem();
            comboItem1.setValue("1");
            comboItem1.setName(new LocaleString(ResManager.loadKDString("是", "FilterField_0", "bos-entity-metadata", new Object[0])));
            ValueMapItem comboItem2 = new ValueMapItem();
            comboItem2.setValue("0");
            comboItem2.setName(new LocaleString(ResManager.loadKDString("否", "FilterField_1", "bos-entity-metadata", new Object[0])));
            list.add(comboItem1);
            list.add(comboItem2);
        }
        return list;
    }

    /**
     * Reads the value along the chain: each reference reads from the previous value cast to
     * DynamicObject.
     */
    public Object getValueFast(DynamicObject dynamicObject) {
        Object value = null;
        if (srcFieldProp != null) {
            value = srcFieldProp.getValueFast(dynamicObject);
        }
        if (refProp1 != null) {
            value = refProp1.getValueFast((DynamicObject) value);
        }
        if (refProp2 != null) {
            value = refProp2.getValueFast((DynamicObject) value);
        }
        return value;
    }

    /**
     * True when the source's entry or its parent entry has an empty alias, or when any property in
     * the chain has a blank alias; the checks run in that order and stop at the first hit.
     */
    public boolean isFieldPropAliasEmpty() {
        if ((this.srcFieldProp.getParent() instanceof EntryType) && StringUtils.isEmpty(this.srcFieldProp.getParent().getAlias())) {
            return true;
        } else if (this.srcFieldProp.getParent() != null && this.srcFieldProp.getParent().getParent() != null && this.srcFieldProp.getParent().getParent() instanceof EntryType && StringUtils.isEmpty(this.srcFieldProp.getParent().getParent().getAlias())) {
            return true;
        } else if (StringUtils.isBlank(this.getSrcFieldProp().getAlias())) {
            return true;
        } else if ((this.getRefProp1() != null) && StringUtils.isBlank(this.getRefProp1().getAlias())) {
            return true;
        } else if ((this.getRefProp2() != null) && StringUtils.isBlank(this.getRefProp2().getAlias())) {
            return true;
        }
        return false;
    }

    /**
     * 获取过滤字段的末尾基础资料字段
     */
    public IDataEntityProperty getLatestParent() {
        // With a last basedata property known it is returned; otherwise refProp1 only when the
        // chain has two references, else the source. With just refProp1 set, the source is
        // returned.
        if (this.lastBasedataProp != null) {
            return this.lastBasedataProp;
        } else if (this.getRefProp2() != null) {
            return this.getRefProp1();
        } else {
            return this.getSrcFieldProp();
        }
    }

    /**
     * 所有F7字段/主类型基础资料字段属性需要转变为基础资料id,第一个参数为基础资料的id或展开字段
     * 转FilterField后，不需要比较方式的业务类可以调用isVirtualFilterField()去掉比较方式
     * 例如字段是F7或者基础资料需要转变为id，变量Fieldname = fbasedata.id,fullfieldname = fbasedata.id,fieldcaption = 外部F7.内部主key
     */
    public FilterField convertToId() {
        FilterField filterField;
        // Only basedata and referenced-bill sources are converted, and not when the end of the
        // chain is a combo, boolean or date field; any other field is returned as it is.
        if (getSrcFieldProp() instanceof IBasedataField && !(getFieldProp() instanceof ComboProp)
                && !(getFieldProp() instanceof BooleanProp) && !(getFieldProp() instanceof DateTimeProp)) {
            if (this.getRefProp2() != null) {
                //主类型属性、基础资料、基础资料的子级字段，转出来是调用主类型属性对应的转id方法，调用convert3LevelFieldToId
                filterField = convert3LevelFieldToId();
            } else {
                filterField = convert2LevelFieldToId();
            }

            if (this.getMainType() instanceof QueryEntityType) {
                // Measures the text in front of the source property name. Example:
                // "billjoin.material.number" with source material gives 9 ("billjoin" plus a dot),
                // so firstFieldName is "billjoin.".
                String[] split = StringUtils.split(this.getFieldName(), ".");
                int indexOfSrcFieldName = 0;
                for (String s : split) {
                    if (s.equals(this.getSrcFieldProp().getName())) {
                        break;
                    } else {
                        indexOfSrcFieldName = indexOfSrcFieldName + s.length() + 1;
                    }
                }

                String firstFieldName = this.getFieldName().substring(0, indexOfSrcFieldName);
                // The prefix is added only when the converted name lacks it, so a name that
                // already carries it is not doubled.
                if (StringUtils.isNotEmpty(firstFieldName) && !filterField.getFieldName().startsWith(firstFieldName)) {
                    filterField.setFieldName(firstFieldName + filterField.getFieldName());
                }

                IDataEntityType parentType = this.getSrcFieldProp().getParent();
                // For an entry source, only an entry whose parent is reached through a join gets
                // the join prefix; the method returns early and skips the general prefix below.
                if (parentType instanceof EntryType) {
                    boolean isJoinPro = parentType.getParent() != null && this.mainType.findProperty(parentType.getParent().getName()) instanceof JoinProperty;
                    if (isJoinPro) {
                        firstFieldName = this.mainType.findProperty(parentType.getParent().getName()).getName() + ".";
                        filterField.setFullFieldName(firstFieldName + filterField.getFullFieldName());
                    }
                    return filterField;
                }
                filterField.setFullFieldName(firstFieldName + filterField.getFullFieldName());

            }

        } else if (getSrcFieldProp() instanceof IRefBillField && !(getFieldProp() instanceof ComboProp)
                && !(getFieldProp() instanceof BooleanProp) && !(getFieldProp() instanceof DateTimeProp)) {
            if (this.getRefProp2() != null) {
                //主类型属性、基础资料、基础资料的子级字段，转出来是调用主类型属性对应的转id方法，调用convert3LevelFieldToId
                filterField = convert3LevelFieldToId();
            } else {
                filterField = convert2LevelFieldToId();
            }
        } else {
            // Returns this same instance, not a copy.
            filterField = this;
        }
        return filterField;
    }

    /**
     * Single basedata builds "src.<pk>"; a multi-basedata collection goes through its fbasedataid
     * item, "src.fbasedataid.<pk>". When the source is an IFieldHandle it creates the field and
     * returns at once, so the two setters at the end apply only to the constructor path.
     */
    private FilterField convert2LevelFieldToId() {
        FilterField filterField;
        if (this.getSrcFieldProp() instanceof DynamicComplexProperty) {
            DynamicObjectType dataEntityType = ((DynamicComplexProperty) getSrcFieldProp()).getDynamicComplexPropertyType();
            if (this.getSrcFieldProp() instanceof IFieldHandle) {
                return ((IFieldHandle) this.getSrcFieldProp()).createFilterField(this.getMainType(), String.format("%s.%s", this.getSrcFieldProp().getName(), dataEntityType.getPrimaryKey().getName()));
            } else {
                filterField = new FilterField(getMainType(), this.getSrcFieldProp(), dataEntityType.getPrimaryKey(), null, dataEntityType.getName());
            }
        } else {
            //集合属性（多维基础资料），通过其fbasedataid子属性转id
            DynamicObjectType dataEntityType = ((DynamicCollectionProperty) getSrcFieldProp()).getDynamicCollectionItemPropertyType();
            BasedataProp fbasedataprop = (BasedataProp) dataEntityType.getProperty(FBASEDATAID);
            if (this.getSrcFieldProp() instanceof IFieldHandle) {
                return ((IFieldHandle) this.getSrcFieldProp()).createFilterField(this.getMainType(), String.format("%s.fbasedataid.%s", this.getSrcFieldProp().getName(), fbasedataprop.getComplexType().getPrimaryKey().getName()));
            } else {
                filterField = new FilterField(getMainType(), this.getSrcFieldProp(), fbasedataprop, fbasedataprop.getComplexType().getPrimaryKey(), fbasedataprop.getComplexType().getName());
            }

        }
        // The converted field keeps this field's latest basedata and multi-basedata flag.
        filterField.setLastBasedataProp(this.getLatestParent());
        filterField.setMulBasedata(this.isMulBasedata());
        return filterField;
    }

    /**
     * Converts a three-level field to the primary key of refProp1's type: "src.ref1.<pk>", with
     * fbasedataid inserted after a multi-basedata source and after a collection refProp1.
     * IFieldHandle sources return early, as in convert2LevelFieldToId.
     */
    private FilterField convert3LevelFieldToId() {
        FilterField filterField;

        if (this.getRefProp1() instanceof DynamicComplexProperty) {
            String[] key = this.fieldName.split("\\.");
            DynamicObjectType dataEntityType = ((DynamicComplexProperty) this.getRefProp1()).getDynamicComplexPropertyType();
            // A materiel source with four or more segments keeps every segment and replaces only
            // the last one. Example: "a.b.c.d" becomes "a.b.c.<pk>".
            if ((srcFieldProp instanceof MaterielProp) && key.length >= 4) {
                key[key.length - 1] = dataEntityType.getPrimaryKey().getName();
                filterField = ((IFieldHandle) srcFieldProp).createFilterField(this.getMainType(), StringUtils.join(key, "."));
            } else {
                if (this.getSrcFieldProp() instanceof IFieldHandle) {
                    String propName = String.format("%s.%s.%s", this.getSrcFieldProp().getName(), this.getRefProp1().getName(), dataEntityType.getPrimaryKey().getName());
                    if (this.getSrcFieldProp() instanceof MulBasedataProp) {
                        propName = String.format("%s.fbasedataid.%s.%s", this.getSrcFieldProp().getName(), this.getRefProp1().getName(), dataEntityType.getPrimaryKey().getName());
                    }
                    return ((IFieldHandle) this.getSrcFieldProp()).createFilterField(this.getMainType(), propName);
                } else {
                    filterField = new FilterField(getMainType(), this.getSrcFieldProp(), this.getRefProp1(), dataEntityType.getPrimaryKey(), dataEntityType.getName());
                }
            }
        } else {

            // Here refProp1 is a collection, so the path goes through its fbasedataid item to
            // reach the basedata key.
            DynamicObjectType dataEntityType = ((DynamicCollectionProperty) this.getRefProp1()).getDynamicCollectionItemPropertyType();
            BasedataProp fbasedataprop = (BasedataProp) dataEntityType.getProperty(FBASEDATAID);
            String propName = String.format("%s.%s.fbasedataid.%s", this.getSrcFieldProp().getName(), this.getRefProp1().getName(), fbasedataprop.getComplexType().getPrimaryKey().getName());
            if (this.getSrcFieldProp() instanceof MulBasedataProp) {
                propName = String.format("%s.fbasedataid.%s.fbasedataid.%s", this.getSrcFieldProp().getName(), this.getRefProp1().getName(), fbasedataprop.getComplexType().getPrimaryKey().getName());
            }
            if (this.getSrcFieldProp() instanceof IFieldHandle) {
                return ((IFieldHandle) this.getSrcFieldProp()).createFilterField(this.getMainType(), propName);
            }
            filterField = new FilterField(getMainType(), this.getSrcFieldProp(), this.getRefProp1(), fbasedataprop.getComplexType().getPrimaryKey(), fbasedataprop.getComplexType().getName());
        }
        filterField.setLastBasedataProp(this.getLatestParent());
        filterField.setMulBasedata(this.isMulBasedata());
        return filterField;
    }

    /**
     * @return 是否是脱敏字段
     */
    public boolean isDesensitizeField() {
        // True when the privacy tools report a desensitized property for this field in the LIST
        // scene.
        IDataEntityProperty prop = PrivacyCenterTools.isDesensitized(this, "LIST");
        return prop != null;
    }

    /**
     * 脱敏字段不支持查询展开字段
     *
     * @return 是否是脱敏字段类型为不可查
     */
    public boolean isDesenAndNoSearch() {
        // Not searchable when the field is desensitized and search support is off, or when its
        // LIST strategy is set to anything but CLICKVIEW or PLAINTEXT. A blank strategy, or any
        // field that is not desensitized, counts as searchable.
        IDataEntityProperty prop = PrivacyCenterTools.isDesensitized(this, "LIST");
        if (prop != null) {
            boolean isSupportSearch = PrivacyDataCenterManager.getPermissionService().isSupportSearch();
            if (!isSupportSearch) {
                return true;
            } else {
                String strategy = PrivacyCenterUtils.getDesensitizeStrategy(prop, "LIST", null);
                //脱敏字段可见时，支持模糊搜索
                if (StringUtils.isNotBlank(strategy)) {
                    if (!"CLICKVIEW".equals(strategy) && !"PLAINTEXT".equals(strategy)) {
                        log.debug("脱敏字段支持查询未开启或脱敏策略不符合条件，脱敏字段：{}", this.getCaption());
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否隐私密级字段
     */
    public boolean isEncryptField() {
        // Checks the source (only when it has a parent), then refProp1, then refProp2, stopping at
        // the first encrypted one.
        boolean isEncryptFields = false;
        IDataEntityProperty thisFieldProp = this.getSrcFieldProp();
        if (thisFieldProp != null) {
            if (thisFieldProp.getParent() != null) {
                isEncryptFields = PrivacyCenterUtils.isEncryptField(thisFieldProp);
            }
        }

        if (!isEncryptFields && this.getRefProp1() != null) {
            isEncryptFields = PrivacyCenterUtils.isEncryptField(this.getRefProp1());
        }
        if (!isEncryptFields && this.getRefProp2() != null) {
            isEncryptFields = PrivacyCenterUtils.isEncryptField(this.getRefProp2());
        }

        return isEncryptFields;
    }
    
    /**
     * Virtual Field doesn't need the compare type field.
     * 
     */
    public boolean isVirtualFilterField() {
    	// Always false here; a subclass can override it so that callers drop compare types.
    	return false;
    }

}
