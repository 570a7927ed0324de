/*
 * Implements a base-data reference whose target entity type is not fixed: a sibling
 * ItemClassTypeProp, found by typePropName, decides which base data entity each value points to.
 * Type resolution first looks for that type property on the field's own parent entity and then
 * across the root main entity. The type comes either from a data row's stored type value or, at
 * schema level, from the first configured base entity id or else the first configured item type.
 * Filter and analysis fields built by the base class are rewritten so their keys and labels use
 * the generic "number" and "name" whatever the chosen type.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ItemClassColumnDesc;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ItemClassProp extends BasedataProp {

    private static final long serialVersionUID = -8649364989007790321L;

    @SdkInternal
    public static final String NumberPropName = "number";

    @SdkInternal
    public static final String NamePropName = "name";

    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

    /**
     * Name of the ItemClassTypeProp holding the selected base entity id; every type lookup and
     * getBaseEntityId(IDataModel) read through it, so it must be set before any of them is called.
     */
    private String typePropName;

    /**
     * 单项的过滤条件模型设置
     */
    public ItemClassProp() {
        super();
        // These compare settings are the values fixFilterField later copies onto text-type and
        // long-valued filter fields.
        this.compareGroupID = "8";
        this.defaultCompareTypeId = "800";
        this.defaultMultiCompareTypeId = "804";
    }

    @SimplePropertyAttribute
    public String getTypePropName() {
        return this.typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }

    /**
     * The value is a DynamicObject of whichever base data type the row's type property selects.
     */
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    // 默认基础资料号码带出的字段为名称
    @Override
    @KSMethod
    @SimplePropertyAttribute
    public String getEditSearchProp() {
        // Reuses the display property, so the search property is the same one that is shown.
        return super.getDisplayProp();
    }

    /**
     * Schema-level type with no row to read: returns null when no type property is found or it
     * lists no item types. Otherwise it returns the item type keyed by the first entry of
     * baseEntityIds, e.g. ids [A, B] give the type for A. With no ids it returns the first entry
     * of the item type map, so that choice follows the map's iteration order.
     */
    public IDataEntityType getComplexType() {
        ItemClassTypeProp typeprop = (ItemClassTypeProp) getParent().getProperties().get(getTypePropName());
        MainEntityType rootEntityType = getRootEntityType();
        if ((typeprop == null) && (rootEntityType != null)) {
            typeprop = (ItemClassTypeProp) rootEntityType.findProperty(getTypePropName());
        }

        if (typeprop == null) {
            return null;
        }

        if (typeprop.getItemTypes().size() == 0) {
            return null;
        }

        if ((typeprop.getBaseEntityIds() != null) && (!typeprop.getBaseEntityIds().isEmpty())) {
            return (IDataEntityType) typeprop.getItemTypes().get(typeprop.getBaseEntityIds().get(0));
        }

        return (IDataEntityType) ((Map.Entry) typeprop.getItemTypes().entrySet().iterator().next()).getValue();
    }

    /**
     * Per-row type: finds the row holding the type value and maps that value through getItemType.
     * If the type property shares this field's parent, that row is dataEntity itself. For a
     * subentry field with the type on an entry, it is the entry row (one level up). For any other
     * subentry field it is the header (two levels up); otherwise, e.g. an entry field typed on the
     * header, it is one level up. Outside the first case dataEntity must be a DynamicObject.
     */
    public IDataEntityType getComplexType(Object dataEntity) {
        ItemClassTypeProp typeprop = (ItemClassTypeProp) getParent().getProperties().get(getTypePropName());
        MainEntityType rootEntityType = getRootEntityType();
        if ((typeprop == null) && (rootEntityType != null)) {
            typeprop = (ItemClassTypeProp) rootEntityType.findProperty(getTypePropName());
        }
        Object dataObj = null;
        if (typeprop == null) {
            return null;
        }
        if (typeprop.getParent() == getParent()) {
            dataObj = dataEntity;
        } else if ((getParent() instanceof SubEntryType)
                && ((typeprop.getParent() instanceof EntryType))) {
            dataObj = ((DynamicObject) dataEntity).getParent();
        } else if ((getParent() instanceof SubEntryType)) {
            dataObj = ((DynamicObject) ((DynamicObject) dataEntity).getParent()).getParent();
        } else {
            dataObj = ((DynamicObject) dataEntity).getParent();
        }
        String baseEntityId = (String) typeprop.getValue(dataObj);

        return typeprop.getItemType(baseEntityId);
    }

    /**
     * Looks up an explicit base entity id, computing the root entity inline the same way
     * getRootEntityType does; returns null when no type property is found, and the result is cast
     * to MainEntityType.
     */
    public MainEntityType getComplexType(String baseEntityId) {
        ItemClassTypeProp typeprop = (ItemClassTypeProp) getParent().getProperties().get(getTypePropName());
        MainEntityType rootEntityType = null;
        if ((getParent() instanceof MainEntityType)) {
            rootEntityType = (MainEntityType) getParent();
        } else if ((getParent() instanceof SubEntryType)) {
            rootEntityType = ((MainEntityType) getParent().getParent().getParent());
        } else if ((getParent() instanceof EntryType)) {
            rootEntityType = ((MainEntityType) getParent().getParent());
        }
        if ((typeprop == null) && (null != rootEntityType)) {
            typeprop = (ItemClassTypeProp) rootEntityType.findProperty(typePropName);
        }

        if (typeprop != null) {
            return (MainEntityType) typeprop.getItemType(baseEntityId);
        }

        return null;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        // Uses the schema-level default type, so a null from getComplexType() is returned as null.
        return ((DynamicObjectType) getComplexType());
    }

    public FilterCondition getFilterCondition(IDataModel model) {
        String baseEntityId = getBaseEntityId(model);
        // The key joins field name and the model's selected type id, e.g. field item with selected
        // type bd_x gives item.bd_x, so each item type gets its own cached filter metadata.
        String filterKey = getName() + '.' + baseEntityId;

        return EntityMetadataCache.getBaseDataFieldFilterMeta(model.getDataEntityType().getName(), filterKey);
    }

    /**
     * Same default choice as getComplexType(), but it searches only the root entity and returns
     * the type's name. It returns null without a root, and falls back to the base class when the
     * type property lists no item types.
     */
    public String getBaseEntityId() {
        MainEntityType rootEntityType = getRootEntityType();
        if (rootEntityType == null) {
            return null;
        }

        ItemClassTypeProp itemClassTypeProp = (ItemClassTypeProp) rootEntityType.findProperty(typePropName);
        if (!itemClassTypeProp.getItemTypes().isEmpty()) {
            if ((itemClassTypeProp.getBaseEntityIds() != null) && (!itemClassTypeProp.getBaseEntityIds().isEmpty())) {
                return itemClassTypeProp.getItemTypes().get(itemClassTypeProp.getBaseEntityIds().get(0))
                        .getName();
            }
            return itemClassTypeProp.getItemTypes().values().iterator().next().getName();
        }

        return super.getBaseEntityId();
    }

    @Override
    public String getBaseEntityId(IDataModel model) {
        // Reads the live type selection from the model, unlike the schema-level overload above.
        return (String) model.getValue(typePropName);
    }

    public boolean isDbIgnore() {
        // Always true, so callers that honor isDbIgnore skip this property.
        return true;
    }

    /**
     * Walks up to the main entity: a subentry sits three levels below it (subentry, entry, main)
     * and an entry two. Any other parent gives null, which makes callers skip the root-wide
     * search.
     */
    private MainEntityType getRootEntityType() {
        if ((getParent() instanceof MainEntityType)) {
            return (MainEntityType) getParent();
        }
        if ((getParent() instanceof SubEntryType)) {
            return (MainEntityType) getParent().getParent().getParent();
        }
        if ((getParent() instanceof EntryType)) {
            return (MainEntityType) getParent().getParent();
        }
        return null;
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        // List columns use the item-class column description built from the list field key and its
        // field property.
        return new ItemClassColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    /**
     * 基类方法
     * <p>
     * 设置客户端的字段类型, 用于客户端做显示和取值的判断
     *
     * @param refPropName 引用的属性key
     * @return 字段类型
     */
    @Override
    public String getClientType(String refPropName) {
        // Always "text", whatever refPropName is.
        return "text";
    }

    /**
     * 基类方法
     * <p>
     * 创建筛选条件字段
     *
     * @param rootProp   主实体类型
     * @param refPropKey 字段的属性名 多语主字段:name.LocaleValue代表文本
     * @return 筛选条件字段
     */
    @Override
    public FilterField createFilterField(MainEntityType rootProp, String refPropKey) {
        // A null base entity id makes the overload below use the schema-level default type.
        return this.createFilterField(rootProp, refPropKey, null);
    }

    /**
     * 基类方法
     * <p>
     * 根据业务实体创建筛选条件字段
     *
     * @param mainType     主实体类型
     * @param refPropKey   字段的属性名，多语主字段:name.LocaleValue代表文本
     * @param baseEntityId 基础资料对象
     * @return 筛选条件字段
     */
    public FilterField createFilterField(MainEntityType mainType, String refPropKey, String baseEntityId) {
        String refEntityId = null;
        IDataEntityProperty refProp1 = null;
        IDataEntityProperty refProp2 = null;

        // Only a dotted key resolves a target type. In "item.name", keys[1] "name" maps to the
        // type's name property and "number" maps to its number property, both case-insensitively.
        // Exactly "id" maps to id, and anything else such as "code" maps to the number property. A
        // single-segment key leaves refProp1 and refEntityId null; refProp2 is never set here.
        String[] keys = refPropKey.split("\\.");
        if (keys.length > 1) {
            BasedataEntityType bdType1 =
                    baseEntityId == null ? (BasedataEntityType) this.getComplexType() : (BasedataEntityType) this.getComplexType(baseEntityId);
            refEntityId = bdType1.getName();
            if (StringUtils.equalsIgnoreCase(ItemClassProp.NamePropName, keys[1])) {
                // 名称
                refProp1 = bdType1.findProperty(bdType1.getNameProperty());
            } else if (StringUtils.equalsIgnoreCase(ItemClassProp.NumberPropName, keys[1])) {
                // 编码
                refProp1 = bdType1.findProperty(bdType1.getNumberProperty());
            } else if (StringUtils.equals("id", keys[1])) {
                // ID
                refProp1 = bdType1.findProperty("id");
            } else {
                refProp1 = bdType1.findProperty(bdType1.getNumberProperty());
            }
        }
        FilterField filterField = new FilterField(mainType, this, refProp1, refProp2, refEntityId);
        // fix name and number
        this.fixFilterField(filterField);
        return filterField;
    }

    /**
     * 基类方法
     * <p>
     * 创建筛选条件字段列表<br>
     * 将基础资料的多个字段（如：名称，编号）作为多个筛选条件字段
     *
     * @param rootProp 主实体类型
     * @return 筛选条件字段列表
     */
    @Override
    public List<FilterField> createFilterFields(MainEntityType rootProp) {
        // The base class builds one field per referenced property; each is then adjusted in place
        // and the same list is returned.
        List<FilterField> filterFields = super.createFilterFields(rootProp);
        // fix name and number
        for (FilterField filterField : filterFields) {
            this.fixFilterField(filterField);
        }
        return filterFields;
    }

    /**
     * Rewrites the first reference key to "number" or "name" when it equals the default type's
     * number or name property, so filter keys match the generic keys createFilterField accepts.
     */
    private void fixFilterField(FilterField filterField) {
        BasedataEntityType bdType = (BasedataEntityType) this.getComplexType();
        if (StringUtils.equals(filterField.getRefPropKey1(), bdType.getNumberProperty())) {
            filterField.setRefPropKey(ItemClassProp.NumberPropName);
        } else if (StringUtils.equals(filterField.getRefPropKey1(), bdType.getNameProperty())) {
            filterField.setRefPropKey(ItemClassProp.NamePropName);
        }

        /**
         * 1.ContainerControlType 为text 是基础资料单项的
         * 2.ItemClassProp 为主属性字段，主属性为long类型的是单项物料的取出俩字段
         * */
        String type = filterField.getFilterControlType();
        // The compare overrides apply to text-control fields and to long-valued fields whose
        // latest parent is an item-class property.
        if (("text".equals(type) && StringUtils.isNotEmpty(type)) ||
                (filterField.getLatestParent() instanceof ItemClassProp &&
                        filterField.getFieldProp() instanceof LongProp)) {
            filterField.setCompareGroupID("8");
            // With a single group id, String.join returns it unchanged, so the compare types are
            // those of this property's compareGroupID.
            filterField.setCompareTypes(FilterMetadata.get().getCompareTypes(String.join(",", compareGroupID)));
            filterField.setDefaultCompareTypeId(defaultCompareTypeId);
            filterField.setDefaultMultiCompareTypeId(defaultMultiCompareTypeId);
        }
    }

    /**
     * 基类方法
     * <p>
     * 创建分析字段列表<br/>
     * 将基础资料的多个字段（如：名称，编号）作为多个分析字段
     *
     * @param rootProp 主实体类型
     * @return 分析字段列表
     */
    @Override
    public List<AnalysisField> createAnalysisFields(MainEntityType rootProp) {
        // Keeps only fields whose first reference is the default type's number or name, relabeled,
        // in their original order; all others are dropped.
        List<AnalysisField> analysisFields = super.createAnalysisFields(rootProp);
        List<AnalysisField> newAnalysisFields = new ArrayList<>();
        // fix name and number
        for (AnalysisField analysisField : analysisFields) {
            this.fixAnalysisFields(newAnalysisFields, analysisField);
        }
        return newAnalysisFields;
    }

    private void fixAnalysisFields(List<AnalysisField> newAnalysisFields, AnalysisField analysisField) {
        // Fields that match neither property are simply not added, which is how
        // createAnalysisFields filters them out.
        BasedataEntityType bdType = (BasedataEntityType) this.getComplexType();
        if (StringUtils.equals(analysisField.getRefProp1().getName(), bdType.getNumberProperty())) {
            analysisField
                    .setRefDisplayName1(ResManager.loadKDString("编码", "ItemClassProp_2", BOS_ENTITY_METADATA, new Object[0]));
            newAnalysisFields.add(analysisField);
        } else if (StringUtils.equals(analysisField.getRefProp1().getName(), bdType.getNameProperty())) {
            analysisField
                    .setRefDisplayName1(ResManager.loadKDString("名称", "ItemClassProp_3", BOS_ENTITY_METADATA, new Object[0]));
            newAnalysisFields.add(analysisField);
        }
    }

    public Map<Tuple<IComplexProperty, IDataEntityType>, List<Object>> getDataEntityWalkerItems(List<Object> dataEntities) {
        // Always a new empty map, so walkers get no nested items from this property.
        return new HashMap<>(1);
    }

    @Override
    public List<String> getPkPropCompareTypeIds() {
        // Six item-class compare types for key comparisons; the search list below has only the
        // first four, without the null checks.
        return Stream.of(CompareTypeEnum.ITEMCLASSEQUALS.getId(),
                CompareTypeEnum.ITEMCLASSNOTEQUALS.getId(),
                CompareTypeEnum.ITEMCLASSIN.getId(),
                CompareTypeEnum.ITEMCLASSNOTIN.getId(),
                CompareTypeEnum.ITEMCLASSISNULL.getId(),
                CompareTypeEnum.ITEMCLASSISNOTNULL.getId()).collect(Collectors.toList());
    }

    @Override
    public List<String> getSearchCompareTypeIds() {
        // Same as the key list but without the is-null and is-not-null types.
        return Stream.of(CompareTypeEnum.ITEMCLASSEQUALS.getId(),
                CompareTypeEnum.ITEMCLASSNOTEQUALS.getId(),
                CompareTypeEnum.ITEMCLASSIN.getId(),
                CompareTypeEnum.ITEMCLASSNOTIN.getId()).collect(Collectors.toList());
    }
}
