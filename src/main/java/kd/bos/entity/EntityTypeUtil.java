/*
 * Derives list, filter and analysis views of entity metadata. It flattens an entity and its nested
 * entries into EntryEntityDto rows and resolves dotted field keys to properties. It builds filter
 * fields and filter-column maps with optional pruning, and assembles list fields from caller
 * fields, key fields and the primary keys a query needs. It also clones an entity type so
 * registered listeners can add flex dimension properties to it. Filter columns are built on top of
 * getFilterFields, and getAllListField merges the caller's fields, getKeyFields output and
 * getValidPkFields output, de-duplicating by ListField equality.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.events.RegisterPropertyArgs;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FieldName;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateExtendFilterFieldsResult;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ICoreProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 实体元数据相关实用类
 *
 */
@SdkPublic
public class EntityTypeUtil {
    /**
     * Joins two names with a dot; used for prefixed field names and captions in the walker and for
     * prefixed primary-key field names.
     */
    private static final String FORMAT = "%s.%s";

    /**
     * Callback that dataEntityTypeWalker invokes once for each FieldProp it reaches; getListFields
     * supplies the only implementation shown here.
     */
    interface EntityTypeWalker {
        void callBack(EntityTypeWalkerArgs e);
    }

    /**
     * Carries the visited property together with the complex or entry property it was reached
     * through, plus the dotted name and caption accumulated along that path; at the top level the
     * three src values are null.
     */
    static class EntityTypeWalkerArgs {
        IDataEntityProperty dataEntityProperty;

        IDataEntityProperty srcDataEntityProperty;

        String srcFieldName;
        String srcFieldCaption;

        public EntityTypeWalkerArgs(IDataEntityProperty dataEntityProperty,
                                    IDataEntityType dataEntityType,
                                    IDataEntityProperty srcDataEntityProperty,
                                    String srcFieldName,
                                    String srcFieldCaption) {
            this.dataEntityProperty = dataEntityProperty;
            this.srcDataEntityProperty = srcDataEntityProperty;
            this.srcFieldName = srcFieldName;
            this.srcFieldCaption = srcFieldCaption;
        }

        public String getSrcFieldName() {
            return srcFieldName;
        }

        public void setSrcFieldName(String srcFieldName) {
            this.srcFieldName = srcFieldName;
        }

        public String getSrcFieldCaption() {
            return srcFieldCaption;
        }

        public void setSrcFieldCaption(String srcFieldCaption) {
            this.srcFieldCaption = srcFieldCaption;
        }

        public IDataEntityProperty getSrcDataEntityProperty() {
            return srcDataEntityProperty;
        }

        public void setSrcDataEntityProperty(IDataEntityProperty srcDataEntityProperty) {
            this.srcDataEntityProperty = srcDataEntityProperty;
        }

        public IDataEntityProperty getDataEntityProperty() {
            return dataEntityProperty;
        }

        public void setDataEntityProperty(IDataEntityProperty dataEntityProperty) {
            this.dataEntityProperty = dataEntityProperty;
        }
    }

    /**
     * Same as getEntryEntities except that it passes true, so LinkEntryProp collections and
     * everything nested under them are left out. The root row comes first, with an empty parent
     * key.
     */
    public static List<EntryEntityDto> getEntryEntitiesForForQing(EntityType entityType) {
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

        EntryEntityDto entryEntityDto = new EntryEntityDto(entityType.getName(), entityType.getDisplayName());
        entryEntityDto.setParentKey("");
        entryEntityDto.setDBIgnore(entityType.isDbIgnore());
        if (StringUtils.isNotBlank(entityType.getPrimaryKey())) {
            // For example, an entity named "bill" whose primary key is "id" gets the pk field name
            // "bill.id".
            entryEntityDto.setPkFieldName(String.format("%s.%s", entityType.getName(), entityType.getPrimaryKey().getName()));
        }
        entryEntityDtos.add(entryEntityDto);

        entryEntityDtos.addAll(getEntryEntityDtoList(entityType, "", true));

        return entryEntityDtos;
    }

    /**
     * Unlike the Qing variant, link entries are included, because getEntryEntityDtoList is called
     * with ignoreLinkEntryProp false.
     */
    public static List<EntryEntityDto> getEntryEntities(EntityType entityType) {
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

        EntryEntityDto entryEntityDto = new EntryEntityDto(entityType.getName(), entityType.getDisplayName());
        entryEntityDto.setParentKey("");
        entryEntityDto.setDBIgnore(entityType.isDbIgnore());
        if (StringUtils.isNotBlank(entityType.getPrimaryKey())) {
            entryEntityDto.setPkFieldName(String.format("%s.%s", entityType.getName(), entityType.getPrimaryKey().getName()));
        }
        entryEntityDtos.add(entryEntityDto);

        entryEntityDtos.addAll(getEntryEntityDtoList(entityType, "", false));

        return entryEntityDtos;
    }

    /**
     * Works depth-first: for each qualifying EntryProp collection it adds that entry's row and
     * then, recursively, its descendants, so a parent row always precedes its children. Collection
     * properties that are not EntryProp are skipped together with their subtrees.
     */
    private static List<EntryEntityDto> getEntryEntityDtoList(IDataEntityType entityType, String rootName, boolean ignoreLinkEntryProp) {
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

        for (ICollectionProperty colp : entityType.getProperties().getCollectionProperties(false)) {
            // The path is built from item type names and starts empty at the root, so the main
            // entity name is not part of it; for example, entry "entry" under the root gives
            // "entry", and a nested "subentry" gives "entry.subentry".
            String subRootName = rootName.isEmpty() ? colp.getItemType().getName() : (rootName + "." + colp.getItemType().getName());
            if (colp instanceof EntryProp && !(ignoreLinkEntryProp && (colp instanceof LinkEntryProp))) {
                // The row key is the collection property's name, while the pk path above uses the
                // item type's name.
                EntryEntityDto entryEntityDto = new EntryEntityDto(colp.getName(), ((EntryProp) colp).getDisplayName());

                // With a primary key named "id", the nested example above gives the pk field name
                // "entry.subentry.id".
                String pkFieldName = String.format("%s.%s", subRootName, colp.getItemType().getPrimaryKey().getName());
                entryEntityDto.setDBIgnore(((EntryProp) colp).isDbIgnore());
                entryEntityDto.setPkFieldName(pkFieldName);
                // The parent key is the name of the type that owns the collection, so top-level
                // entries point at the main entity row, whose key is the entity name.
                entryEntityDto.setParentKey(entityType.getName());

                entryEntityDtos.add(entryEntityDto);

                entryEntityDtos.addAll(getEntryEntityDtoList(colp.getItemType(), subRootName, ignoreLinkEntryProp));
            }
        }

        return entryEntityDtos;
    }

    /**
     * Returns the chain of rows from the topmost ancestor down to the matched row, because it
     * recurses on the parent key before adding the match. For example, with rows bill (parent ""),
     * entry (parent bill) and sub (parent entry), asking for "sub" yields [bill, entry, sub]. An
     * unknown key yields an empty list, and every row sharing the key contributes its own chain.
     */
    public static List<EntryEntityDto> getParentEntryEntities(List<EntryEntityDto> entryEntities, String entryEntity) {
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

        for (EntryEntityDto entryEntityDto : entryEntities) {
            if (entryEntity.equals(entryEntityDto.getKey())) {
                if (StringUtils.isNotEmpty(entryEntityDto.getParentKey())) {
                    entryEntityDtos.addAll(getParentEntryEntities(entryEntities, entryEntityDto.getParentKey()));
                }

                entryEntityDtos.add(entryEntityDto);
            }
        }

        return entryEntityDtos;
    }

    public static FieldProp getFieldProp(String fieldKey, EntityType dataType) {
        // Defaults to throwing when the field is missing or is not a FieldProp.
        return getFieldProp(fieldKey, dataType, true);
    }

    public static FieldProp getFieldProp(String fieldKey, EntityType dataType, boolean isThrowException) {
        // When the property is missing and isThrowException is true, the lookup below has already
        // thrown; when it is false, a null prop fails instanceof and null is returned.
        IDataEntityProperty prop = getDataEntityProperty(fieldKey, dataType, isThrowException);
        if (prop instanceof FieldProp) {
            return (FieldProp) prop;
        }
        // A property that exists but is not a FieldProp raises canNotCast only in throwing mode.
        if (isThrowException) {
            throw new KDException(BosErrorCode.canNotCast, prop.getClass(), FieldProp.class);
        }
        return null;
    }

    public static IDataEntityProperty getDataEntityProperty(String fieldKey, EntityType dataType) {
        // Non-throwing lookup; a missing field yields null.
        return getDataEntityProperty(fieldKey, dataType, false);
    }

    /**
     * 获取字段属性，兼容两级以内的基础资料引用属性（如 xxx.yyy、xxx.yyy.zzz）
     */
    public static IDataEntityProperty getDataEntityProperty(String fieldKey, EntityType dataType, boolean isThrowException) {
        // The split uses an escaped dot, because split takes a regex.
        String[] keys = fieldKey.split("\\.");
        IDataEntityProperty prop;
        // The whole dotted key is tried as-is first; only when it is not a property name is it
        // walked as a reference path.
        if (keys.length > 1 && dataType.findProperty(fieldKey) == null) {
            prop = dataType.findProperty(keys[0]);
            if (prop != null) {
                // Resolves at most two reference hops. For example, in "customer.group.number"
                // group is looked up on customer's type and, if group is itself basedata, number
                // is looked up on group's type. Segments after the third are ignored.
                if (prop instanceof IBasedataField) {
                    // This cast assumes the basedata field's complex type is a MainEntityType.
                    MainEntityType baseEntityType = (MainEntityType) ((IBasedataField) prop).getComplexType();
                    // A segment naming the referenced type's primary key returns that type's
                    // primary key property directly instead of going through findProperty.
                    if (baseEntityType.getPrimaryKey().getName().equals(keys[1])) {
                        prop = baseEntityType.getPrimaryKey();
                    } else {
                        prop = baseEntityType.findProperty(keys[1]);
                    }
                    // If the second segment is not a basedata field, the third segment is ignored
                    // and the second-level result is returned.
                    if (prop instanceof IBasedataField && keys.length > 2) {
                        MainEntityType baseEntityType1 = (MainEntityType) ((IBasedataField) prop).getComplexType();
                        if (baseEntityType1.getPrimaryKey().getName().equals(keys[2])) {
                            prop = baseEntityType1.getPrimaryKey();
                        } else {
                            prop = baseEntityType1.findProperty(keys[2]);
                        }
                    }
                } else if (prop instanceof EntryProp) {
                    prop = dataType.findProperty(fieldKey);
                }
            }
        } else {
            prop = dataType.findProperty(fieldKey);
        }

        // Only throwing mode reports a missing field; otherwise null reaches the caller.
        if (prop == null && isThrowException) {
            throw new KDBizException(BosErrorCode.fieldNotExist, dataType.getName(), fieldKey);
        }
        return prop;
    }

    /**
     * Delegates the path resolution to FilterField.create, which needs a MainEntityType, and
     * repackages its caption, full name, referenced entity id and compare group as a FieldName.
     */
    public static FieldName getORMFieldName(String fieldKey, EntityType dataType) {
        FilterField filterField = FilterField.create((MainEntityType) dataType, fieldKey);
        FieldName fieldName = new FieldName(filterField.getCaption(), filterField.getFullFieldName()
                , filterField.getRefEntityId(), filterField.getCompareGroupID());

        return fieldName;
    }

    /**
     * Linear scan by key; key must be non-null because equals is called on it.
     */
    public static boolean isContainKey(List<EntryEntityDto> entryList, String key) {
        for (EntryEntityDto entryEntityDto : entryList) {
            if (key.equals(entryEntityDto.getKey())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lazily created shared instance; getInstance is synchronized so concurrent first calls create
     * only one.
     */
    private static EntityTypeUtil instance;

    public static synchronized EntityTypeUtil getInstance() {
        if (instance == null) {
            instance = new EntityTypeUtil();
        }

        return instance;
    }

    // 收集实体中所有字段的名称，引用属性下的字段带上引用属性名前缀
    public List<String> getListFields(IDataEntityType dataEntityType) {
        List<String> listFields = new ArrayList<>();

        // The prefix is only the name of the property the field was reached through, not the full
        // path. For example, a field "name" under complex property "customer" gives
        // "customer.name", a field under customer.group gives "group.name", and a field inside
        // entry "entry" gives "entry.qty".
        EntityTypeWalker entityTypeWalker = (entityTypeWalkerArgs) -> {
            IDataEntityProperty dataEntityProperty = entityTypeWalkerArgs.getDataEntityProperty();
            if ((dataEntityProperty instanceof FieldProp)) {
                FieldProp fieldProp = (FieldProp) dataEntityProperty;
                if (entityTypeWalkerArgs.getSrcDataEntityProperty() != null) {
                    listFields.add(String.format(FORMAT, entityTypeWalkerArgs.getSrcDataEntityProperty().getName(), fieldProp.getName()));
                } else {
                    listFields.add(fieldProp.getName());
                }
            }
        };

        dataEntityTypeWalker(dataEntityType, entityTypeWalker, null, null, null);

        return listFields;
    }

    /**
     * Depth-first walk: first the type's simple FieldProps are passed to the callback, then each
     * complex property's type is walked, then each EntryProp's item type is walked. A null type
     * ends that branch. The dotted name grows only across complex properties, while the caption
     * grows across both complex and entry properties.
     */
    private void dataEntityTypeWalker(IDataEntityType dataEntityType, EntityTypeWalker entityTypeWalker,
                                      IDataEntityProperty srcDataEntityProperty,
                                      String srcFieldName,
                                      String srcFieldCaption) {
        if (dataEntityType == null) {
            return;
        }

        for (IDataEntityProperty dataEntityProperty : dataEntityType.getProperties().getSimpleProperties(false)) {
            EntityTypeWalkerArgs entityTypeWalkerArgs = new EntityTypeWalkerArgs(dataEntityProperty, dataEntityType,
                    srcDataEntityProperty, srcFieldName, srcFieldCaption);

            // Simple properties that are not FieldProp never reach the callback.
            if ((dataEntityProperty instanceof FieldProp)) {
                entityTypeWalker.callBack(entityTypeWalkerArgs);
            }
        }

        for (IComplexProperty dataEntityProperty : dataEntityType.getProperties().getComplexProperties(false)) {
            String srcFieldName1;
            // For example, an incoming name "customer" and complex property "group" give
            // "customer.group".
            if (StringUtils.isNotBlank(srcFieldName)) {
                srcFieldName1 = String.format(FORMAT, srcFieldName, dataEntityProperty.getName());
            } else {
                srcFieldName1 = dataEntityProperty.getName();
            }

            // Assumes every complex property is a DynamicComplexProperty. A missing display name
            // adds an empty segment, so a caption can end up like "Customer.".
            LocaleString srcFieldCaptionLocalString = ((DynamicComplexProperty) dataEntityProperty).getDisplayName();
            String srcFieldCaption1;
            if (StringUtils.isNotBlank(srcFieldCaption)) {
                srcFieldCaption1 = String.format(FORMAT, srcFieldCaption,
                        srcFieldCaptionLocalString == null ? "" : srcFieldCaptionLocalString.getLocaleValue());
            } else {
                srcFieldCaption1 = srcFieldCaptionLocalString == null ? "" : srcFieldCaptionLocalString.getLocaleValue();
            }

            dataEntityTypeWalker(dataEntityProperty.getComplexType(), entityTypeWalker,
                    dataEntityProperty, srcFieldName1, srcFieldCaption1);
        }

        // Only EntryProp collections are walked; other collection properties are skipped.
        for (ICollectionProperty dataEntityProperty : dataEntityType.getProperties().getCollectionProperties(false)) {
            if (dataEntityProperty instanceof EntryProp) {
                LocaleString srcFieldCaptionLocalString = ((DynamicCollectionProperty) dataEntityProperty).getDisplayName();
                String srcFieldCaption1;
                if (StringUtils.isNotBlank(srcFieldCaption)) {
                    srcFieldCaption1 = String.format(FORMAT, srcFieldCaption,
                            srcFieldCaptionLocalString == null ? "" : srcFieldCaptionLocalString.getLocaleValue());
                } else {
                    srcFieldCaption1 = srcFieldCaptionLocalString == null ? "" : srcFieldCaptionLocalString.getLocaleValue();
                }

                // Entries pass on the incoming srcFieldName unchanged, so their fields are not
                // name-prefixed by the entry path, only by the entry property in the callback.
                dataEntityTypeWalker(dataEntityProperty.getItemType(), entityTypeWalker,
                        dataEntityProperty, srcFieldName, srcFieldCaption1);
            }
        }
    }

    /**
     * ComboProp and BooleanProp map to "enum" and DateProp to "date"; TextProp and every other
     * property map to "text".
     */
    public static String getType(IDataEntityProperty prop) {
        if (prop instanceof ComboProp || prop instanceof BooleanProp) {
            return "enum";
        } else if (prop instanceof DateProp) {
            return "date";
        } else if (prop instanceof TextProp) {
            return "text";
        }
        return "text";
    }

    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean isFieldCompare) {
        // Defaults to adding the field-compare types, and to making them visible.
        return setCompareTypes(compareTypes, true, isFieldCompare);
    }

    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean isNeedCompareTypeField, boolean isFieldCompare) {
        // Defaults the field-compare types to visible.
        return setCompareTypes(compareTypes, isNeedCompareTypeField, isFieldCompare, true);
    }

    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean isNeedCompareTypeField, boolean isFieldCompare,
                                                    boolean isFieldCompareVisible) {
        // Returns a new list: the caller's types first, then, when requested, the field-compare
        // types from the FilterMetadata group keyed "9". The setters act on new CompareType
        // objects built from the metadata ones, not on the instances FilterMetadata returned.
        List<CompareType> list = new ArrayList<>();
        list.addAll(compareTypes);
        if (isNeedCompareTypeField) {
            List<CompareType> fieldCompareList = FilterMetadata.get().getCompareTypes("9");
            for (CompareType compareType : fieldCompareList) {
                CompareType newCompareType = new CompareType(compareType);
                newCompareType.setFieldCompare(isFieldCompare);
                newCompareType.setVisible(isFieldCompareVisible);
                list.add(newCompareType);
            }
        }
        return list;
    }

    /**
     * Collects analysis fields from every IFieldHandle field that SingleOrgContextHelper does not
     * hide, dropping any whose first or second reference property is hidden. The type must be a
     * MainEntityType.
     */
    public List<AnalysisField> getAnalysisField(IDataEntityType dataEntityType) {
        List<AnalysisField> filterFields = new ArrayList<>();

        MainEntityType mainType = (MainEntityType) dataEntityType;
        // 将索引或列表字段转换为QueryBuilder所对应的Field实体
        for (IDataEntityProperty fieldProp : mainType.getAllFields().values()) {
            if (fieldProp instanceof IFieldHandle) {
                if (!SingleOrgContextHelper.isFieldNeedHide(fieldProp)) {
                    List<AnalysisField> list = ((IFieldHandle) fieldProp).createAnalysisFields(mainType);
                    // Removes through the iterator to prune in place, so the list that
                    // createAnalysisFields returns must support removal.
                    for (Iterator<AnalysisField> it = list.iterator(); it.hasNext(); ) {
                        AnalysisField ff = it.next();
                        IDataEntityProperty ref1 = ff.getRefProp1();
                        IDataEntityProperty ref2 = ff.getRefProp2();
                        if (ref1 != null && SingleOrgContextHelper.isFieldNeedHide(ref1)){
                            it.remove();
                        } else if (ref2 != null && SingleOrgContextHelper.isFieldNeedHide(ref2)){
                            it.remove();
                        }
                    }
                    filterFields.addAll(list);
                }
            }
        }
        return filterFields;
    }

    public List<FilterField> getFilterFields(IDataEntityType dataEntityType) {
        // Non-compatible mode; every other parameter keeps the default of
        // GetFilterFieldsParameter.
        return getFilterFields(false, dataEntityType);
    }

    public List<FilterField> getFilterFields(boolean bCompatibleProductMode, IDataEntityType dataEntityType) {
        // Only the compatibility flag is set; other options keep their defaults.
        GetFilterFieldsParameter getFilterFieldsParameter = new GetFilterFieldsParameter(dataEntityType);
        getFilterFieldsParameter.setbCompatibleProductMode(bCompatibleProductMode);
        return getFilterFields(getFilterFieldsParameter);
    }

    public List<FilterField> getFilterFields(IDataEntityType dataEntityType, boolean isOnlyMainEntityField) {
        // Non-compatible mode, optionally restricted to fields owned directly by the main entity.
        return getFilterFields(false, dataEntityType, isOnlyMainEntityField);
    }

    public List<FilterField> getFilterFields(boolean bCompatibleProductMode, IDataEntityType dataEntityType, boolean isOnlyMainEntityField) {
        GetFilterFieldsParameter getFilterFieldsParameter = new GetFilterFieldsParameter(dataEntityType);
        getFilterFieldsParameter.setbCompatibleProductMode(bCompatibleProductMode);
        getFilterFieldsParameter.setOnlyMainEntityField(isOnlyMainEntityField);
        return getFilterFields(getFilterFieldsParameter);
    }

    /**
     * For each field it applies, in order: a flex-field gate, the IFieldHandle requirement,
     * exclusion of fields owned by a LinkEntryType, and, in compatible mode, the hidden-field
     * check. It then applies the main-entity-only restriction, creates the filter fields and
     * prunes them. The id fields generated for a property are added before that property's own
     * filter fields.
     */
    public static List<FilterField> getFilterFields(GetFilterFieldsParameter parameterObject) {
        List<FilterField> filterFields = new ArrayList<>();

        MainEntityType mainType = (MainEntityType) parameterObject.getDataEntityType();

        List<String> blackFields = new ArrayList<>();
        // The product blacklist is fetched by entity name only in compatible mode, so outside that
        // mode the blacklist check below never removes anything.
        if (parameterObject.isbCompatibleProductMode()) {
            ICoreProductSettingService pService = ServiceFactory.getService(ICoreProductSettingService.class);
            blackFields.addAll(pService.getFormDisVisitField(parameterObject.getDataEntityType().getName()));
        }

        Collection<IDataEntityProperty> values = mainType.getAllFields().values();
        // Shared across all properties so that each basedata id field is emitted once. For
        // example, filter fields under "customer.name" and "customer.number" convert to the same
        // id field, and the second add returns false.
        Set<String> baseDataIds = new HashSet<>(values.size());

        // 可将一对多的分录排除在外
        // 将索引或列表字段转换为QueryBuilder所对应的Field实体
        for (IDataEntityProperty fieldProp : values) {
            if (!parameterObject.isNeedFlexField() && fieldProp instanceof FlexProp) {
                continue;
            }

            if (fieldProp instanceof IFieldHandle) {
                boolean isFilterField = true;

                IDataEntityType parentType = fieldProp.getParent();
                // Fields that belong to link entries never become filter fields.
                if (null != parentType && parentType instanceof LinkEntryType){
                    continue;
                }

                if (parameterObject.isbCompatibleProductMode()) {
                    // 判断是否需要隐藏字段
                    if (SingleOrgContextHelper.isFieldNeedHide(fieldProp)) {
                        continue;
                    }
                }

                if (parameterObject.isOnlyMainEntityField()) {
                    // A field whose parent is an entry, or is null, fails this check when only
                    // main-entity fields are wanted.
                    if (!(parentType instanceof MainEntityType)) {
                        isFilterField = false;
                    }
                }

                if (isFilterField) {
                    List<FilterField> filterFieldList;
                    // Flex fields are expanded into their extended filter fields only when the
                    // parameter asks for it; otherwise they go through createFilterFields like any
                    // other IFieldHandle.
                    if (fieldProp instanceof FlexProp && parameterObject.isFlexFieldNeedExpand()) {
                        CreateExtendFilterFieldsResult createExtendFilterFieldsResult = ((FlexProp)fieldProp).createExtendFilterFields(mainType);
                        filterFieldList = createExtendFilterFieldsResult.getFilterFields();
                    } else {
                        filterFieldList = ((IFieldHandle) fieldProp).createFilterFields(mainType);
                    }
                    if (parameterObject.isbCompatibleProductMode()) {
                        for (Iterator<FilterField> it = filterFieldList.iterator(); it.hasNext(); ) {
                            FilterField ff = it.next();
                            IDataEntityProperty ref1 = ff.getRefProp1();
                            IDataEntityProperty ref2 = ff.getRefProp2();
                            // A filter field is dropped when either reference property is hidden,
                            // or when its source field's name is on the product blacklist.
                            if (ref1 != null && SingleOrgContextHelper.isFieldNeedHide(ref1)){
                                it.remove();
                            } else if (ref2 != null && SingleOrgContextHelper.isFieldNeedHide(ref2)){
                                it.remove();
                            } else if (!blackFields.isEmpty() && ff.getSrcFieldProp() != null) {
                                if (blackFields.contains(ff.getSrcFieldProp().getName() + "")) {
                                    it.remove();
                                }
                            }
                        }
                    }

                    // 字段别名为空的情况下，不显示在过滤面板
                    if (!parameterObject.isNeedAliasEmptyFieldProp()) {
                        for (Iterator<FilterField> it = filterFieldList.iterator(); it.hasNext(); ) {
                            FilterField ff = it.next();
                            if (ff.isFieldPropAliasEmpty()) {
                                it.remove();
                            }
                        }
                    }

                    // A filter field is dropped if its source, first reference or own property is
                    // a MulBasedataProp.
                    if (!parameterObject.isNeedMulBasedataField()) {
                        for (Iterator<FilterField> it = filterFieldList.iterator(); it.hasNext(); ) {
                            FilterField ff = it.next();
                            if (ff.getSrcFieldProp() instanceof MulBasedataProp ||
                                    ff.getRefProp1() instanceof MulBasedataProp ||
                                    ff.getFieldProp() instanceof MulBasedataProp) {
                                it.remove();
                            }
                        }
                    }
                    if (parameterObject.isNeedBasedataIdField()) {
                        for (Iterator<FilterField> it = filterFieldList.iterator(); it.hasNext(); ) {
                            FilterField ff = it.next();
                            // For a filter field under basedata, its id counterpart is added only
                            // when the converted field's property is a PKFieldProp.
                            if (ff.getLatestParent() instanceof IBasedataField) {
                                FilterField idFilterField = ff.convertToId();
                                // The name is recorded before the PKFieldProp test because of
                                // short-circuit order, so a later conversion with the same name is
                                // skipped even if the first one was not a primary key.
                                if (baseDataIds.add(idFilterField.getFieldName()) && idFilterField.getFieldProp() instanceof PKFieldProp) {
                                    // The caption is cut at its last dot, so a caption such as
                                    // "Customer.Id" becomes "Customer"; captions without a dot are
                                    // kept as they are.
                                    int lastIndexOf = idFilterField.getCaption().toString().lastIndexOf('.');
                                    if (lastIndexOf > -1){
                                        idFilterField.setCaption(new LocaleString(idFilterField.getCaption().toString().substring(0, lastIndexOf)));
                                    }
                                    filterFields.add(idFilterField);
                                }

                            }
                        }
                    }

                    filterFields.addAll(filterFieldList);
                }
            }
        }
        return filterFields;
    }

    public List<Map<String, Object>> getFilterColumns(IDataEntityType dataEntityType) {
        // Includes the field-compare types, in non-compatible mode.
        return createFilterColumns(dataEntityType, true);
    }

    public List<Map<String, Object>> createFilterColumns(IDataEntityType dataEntityType, boolean isNeedCompareTypeField) {
        // Compatible mode is forced off, so only the product blacklist applied in the column
        // builder filters fields.
        GetFilterFieldsParameter getFilterFieldsParameter = new GetFilterFieldsParameter(dataEntityType);
        getFilterFieldsParameter.setbCompatibleProductMode(false);
        getFilterFieldsParameter.setNeedFieldCompareType(isNeedCompareTypeField);
        return createFilterColumns(getFilterFieldsParameter);
    }

    public List<Map<String, Object>> createFilterColumns(IDataEntityType dataEntityType, boolean isNeedCompareTypeField, boolean bCompatibleProductModel) {
        // Same as above, but the caller chooses compatible mode.
        GetFilterFieldsParameter getFilterFieldsParameter = new GetFilterFieldsParameter(dataEntityType);
        getFilterFieldsParameter.setbCompatibleProductMode(bCompatibleProductModel);
        getFilterFieldsParameter.setNeedFieldCompareType(isNeedCompareTypeField);
        return createFilterColumns(getFilterFieldsParameter);
    }

    /**
     * Builds filter fields first and then turns each into a column map. Unlike getFilterFields,
     * the product disallowed-field list is applied here in every mode, matched against the field
     * name's first segment. Custom compare types are looked up by the field name without its last
     * segment.
     */
    public static List<Map<String, Object>> createFilterColumns(GetFilterFieldsParameter parameterObject) {
        List<Map<String, Object>> filterColumns = new ArrayList<>(10);

        MainEntityType mainType = (MainEntityType) parameterObject.getDataEntityType();

        List<FilterField> filterFields = getFilterFields(parameterObject);

        ICoreProductSettingService pService = ServiceFactory.getService(ICoreProductSettingService.class);
        List<String> fields = pService.getFormDisVisitField(parameterObject.getDataEntityType().getName());

        for (FilterField filterField : filterFields) {
            // The first segment is used, so "customer.name" is checked as "customer".
            String fieldKey = filterField.getFieldName().split("\\.")[0];

            if (!fields.isEmpty() && fields.contains(fieldKey)) {
                continue;
            }

            if (parameterObject.isbCompatibleProductMode()) {
                // In compatible mode the top-level property is checked for hiding again, looked up
                // by first segment in getAllFields.
                IDataEntityProperty prop = mainType.getAllFields().get(fieldKey);

                // 过滤不需要展示的字段
                if (SingleOrgContextHelper.isFieldNeedHide(prop)) {
                    continue;
                }
            }

            String filterFieldName = filterField.getFieldName();
            // For example, "customer.name" looks up compare types under "customer", while a name
            // without a dot, such as "billno", is used whole.
            int lastIndexOf = filterFieldName.lastIndexOf(".");
            String preFitlerName = filterFieldName;
            if (lastIndexOf > -1){
                preFitlerName = filterFieldName.substring(0,lastIndexOf);
            }

            List<CompareType> compareTypes = parameterObject.getFieldCompareTypeMap().get(preFitlerName);

            if (compareTypes != null){
                    filterField.addCustomCompareTypes(compareTypes);
            }

            // Whether field-compare types appear in the column follows the parameter's
            // isNeedFieldCompareType.
            Map<String, Object> filterColumn = filterField.createFilterColumn(parameterObject.isNeedFieldCompareType());
            filterColumns.add(filterColumn);
        }

        return filterColumns;
    }

    public List<Map<String, Object>> getFilterColumns(IDataEntityType dataEntityType, boolean isOnlyMainEntityField) {
        // Uses non-compatible mode and the no-argument createFilterColumn, so no custom compare
        // types and no blacklist apply here.
        List<Map<String, Object>> filterColumns = new ArrayList<>(10);

        MainEntityType mainType = (MainEntityType) dataEntityType;

        List<FilterField> filterFields = getFilterFields(mainType, isOnlyMainEntityField);
        for (FilterField filterField : filterFields) {
            Map<String, Object> filterColumn = filterField.createFilterColumn();
            filterColumns.add(filterColumn);
        }

        return filterColumns;
    }

    /**
     * 得到主实体中编码、名称、业务状态、单据类型、主业务组织这些列表字段
     * 基础资料使用master_id替代number、name
     */
    public static Map<String, String> getKeyFields(MainEntityType entityType) {
        // Maps role names ("number", "name", "billStatus", "billNo", "billType", "mainOrgId", plus
        // the bill type id with dots replaced by underscores) to field paths. Which roles appear
        // depends on whether the type is basedata or a bill and on which properties are set. For
        // example, a bill type field "billtype" adds "billtype_id" and "billType", both mapped to
        // "billtype.id".
        Map<String, String> map = new HashMap<>();

        if (entityType instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) entityType;
            // When getMasteridType() returns 2, number and name come from the referenced master
            // type and are prefixed with the master id property name, for example
            // "masterid.number". The cast assumes that property is a BasedataProp.
            if (basedataEntityType.getMasteridType() == 2) {
                BasedataProp masterIdProp = (BasedataProp) basedataEntityType.findProperty(basedataEntityType.getMasteridPropName());
                if (masterIdProp != null && masterIdProp.getComplexType() != null) {
                    BasedataEntityType refType = (BasedataEntityType) masterIdProp.getComplexType();
                    if (StringUtils.isNotBlank(refType.getNumberProperty())) {
                        map.put("number", masterIdProp.getName() + "." + refType.getNumberProperty());
                    }
                    if (StringUtils.isNotBlank(refType.getNameProperty())) {
                        map.put("name", masterIdProp.getName() + "." + refType.getNameProperty());
                    }

                }
            } else {
                if (StringUtils.isNotBlank(basedataEntityType.getNumberProperty())) {
                    map.put("number", basedataEntityType.getNumberProperty());
                }
                if (StringUtils.isNotBlank(basedataEntityType.getNameProperty())) {
                    map.put("name", basedataEntityType.getNameProperty());
                }
            }

            if (StringUtils.isNotBlank(basedataEntityType.getBillStatus())) {
                map.put("billStatus", basedataEntityType.getBillStatus());
            }

        } else if (entityType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) entityType;
            // The bill number is added only when its property has a non-blank alias; getProperty
            // is assumed to return that property.
            if (StringUtils.isNotBlank(billEntityType.getBillNo())
                    && StringUtils.isNotBlank(billEntityType.getProperty(billEntityType.getBillNo()).getAlias())) {
                map.put("billNo", billEntityType.getBillNo());
            }

            if (StringUtils.isNotBlank(billEntityType.getBillStatus())) {
                map.put("billStatus", billEntityType.getBillStatus());
            }

            String billtypeId = getBilltypeId(billEntityType);
            if (StringUtils.isNotBlank(billtypeId)) {
                map.put(StringUtils.replaceChars(billtypeId, '.', '_'), billtypeId);
                map.put("billType", billtypeId);
            }
        }
        {
            // This block runs for every MainEntityType, whether basedata, bill or neither.
            String mainOrgId = getMainOrgId(entityType);
            if (StringUtils.isNotBlank(mainOrgId)) {
                map.put("mainOrgId", mainOrgId);
            }
        }


        return map;
    }

    /**
     * 得到实体单据类型字段
     */
    public static String getBilltypeId(BillEntityType entityType) {
        // Returns "<billTypeField>.id" when the named property exists. The suffix is the literal
        // "id", whereas getMainOrgId uses the referenced type's primary key name.
        if (StringUtils.isNotBlank(entityType.getBillType())) {
            BillTypeProp billTypeProp = (BillTypeProp) entityType.findProperty(entityType.getBillType());
            if (billTypeProp != null) {
                return entityType.getBillType() + '.' + "id";
            }
        }
        return null;
    }

    /**
     * 得到实体里主业务组织的主键字段
     */
    public static String getMainOrgId(MainEntityType entityType) {
        // Returns "<mainOrgField>.<pkName>", for example "org.id", when the named OrgProp exists;
        // otherwise null.
        if (StringUtils.isNotBlank(entityType.getMainOrg())) {
            OrgProp orgProp = (OrgProp) entityType.findProperty(entityType.getMainOrg());
            if (orgProp != null) {
                return entityType.getMainOrg() + '.' + orgProp.getComplexType().getPrimaryKey().getName();
            }
        }
        return null;
    }

    /**
     * 将列表字段转换为字段名列表，动态文本字段展开为其包含的字段
     */
    public static List<String> toCachedListFields(List<ListField> listFields) {
        // Keeps first-seen order and drops repeated field names. A DynamicTextListField
        // contributes its inner fields' names in place of its own.
        List<String> newListFields = new ArrayList<>();

        for (ListField listField : listFields) {
            if (listField instanceof DynamicTextListField) {
                DynamicTextListField dynamicTextListField = (DynamicTextListField) listField;
                for (ListField listField2 : dynamicTextListField.getListFields()) {
                    if (!newListFields.contains(listField2.getFieldName())) {
                        newListFields.add(listField2.getFieldName());
                    }
                }
            } else {
                if (!newListFields.contains(listField.getFieldName())) {
                    newListFields.add(listField.getFieldName());
                }
            }
        }

        return newListFields;
    }

    /**
     * 得到主实体里主业务组织字段对应的ListField
     */
    public static ListField getMainOrgListField(MainEntityType entityType) {
        // Returns null when the entity has no main organization field; otherwise returns a lookup
        // ListField whose key and field name are both the org id path.
        String mainOrgId = getMainOrgId(entityType);
        if (StringUtils.isNotBlank(mainOrgId)) {
            ListField keyField = new ListField(mainOrgId);
            keyField.setListFieldKey(mainOrgId);
            keyField.setFieldName(mainOrgId);
            keyField.setLookup(true);
            return keyField;
        }

        return null;
    }

    public static List<ListField> getKeyFields(EntityType entityType) {
        // Turns each map value into a lookup ListField whose key and field name are the path,
        // discarding the role names. The bill type id appears under two keys with one value, and
        // the contains check relies on ListField equality to keep only one. HashMap iteration
        // gives no fixed order.
        List<ListField> keyFields = new ArrayList<>();

        Map<String, String> keyMapFields = getKeyFields((MainEntityType) entityType);
        for (Map.Entry<String, String> entry : keyMapFields.entrySet()) {
            ListField keyField = new ListField(entry.getValue());
            keyField.setListFieldKey(entry.getValue());
            keyField.setFieldName(entry.getValue());
            keyField.setLookup(true);

            if (!keyFields.contains(keyField)) {
                keyFields.add(keyField);
            }
        }

        return keyFields;
    }

    /**
     * 将列表字段中的动态文本字段进行展开
     */
    public static List<ListField> expandListFields(List<ListField> listFields) {
        // Expands only one level: fields inside a DynamicTextListField are added as they are, even
        // if they are themselves dynamic. Duplicates are dropped by ListField equality.
        List<ListField> newListFields = new ArrayList<>(20);
        for (ListField listField : listFields) {
            if (listField instanceof DynamicTextListField) {
                DynamicTextListField dynamicTextListField = (DynamicTextListField) listField;
                for (ListField listField2 : dynamicTextListField.getListFields()) {
                    if (!newListFields.contains(listField2)) {
                        newListFields.add(listField2);
                    }
                }
            } else {
                if (!newListFields.contains(listField)) {
                    newListFields.add(listField);
                }
            }
        }

        return newListFields;
    }

    /**
     * @param isNeedKeyFields 是否需要核心字段：编码/名称/单据类型/主业务组织
     */
    public static List<ListField> getAllListField(EntityType entityType, List<ListField> listFields, boolean isNeedKeyFields) {
        // The output order is caller fields, then key fields, then primary-key fields, each
        // de-duplicated. The set gives fast duplicate checks and the list keeps order. The pk
        // fields are derived from the caller's fields only.
        List<ListField> newListFields = new ArrayList<>(20);
        Set<ListField> newListFieldsSet = new HashSet<>(20);
        for (ListField listField : listFields) {
            if (newListFieldsSet.add(listField)) {
                newListFields.add(listField);
            }
        }

        if (isNeedKeyFields) {
            for (ListField listField : getKeyFields(entityType)) {
                if (newListFieldsSet.add(listField)) {
                    newListFields.add(listField);
                }
            }
        }

        List<ListField> pkListFields = getValidPkFields(entityType, listFields);
        for (ListField listField : pkListFields) {
            if (newListFieldsSet.add(listField)) {
                newListFields.add(listField);
            }
        }

        return newListFields;
    }

    /**
     * 得到主键字段的listField
     *
     * @param preName    上级实体名称
     */
    private static ListField getPkField(String preName, EntityType entityType) {
        // The key is always "<entityName>.<pkName>", while the field name is prefixed with preName
        // when one is given. For example, preName "entry" on type "entry" with pk "id" gives key
        // and field name "entry.id", whereas the root with preName "" gives field name "id".
        String key = entityType.getName() + "." + entityType.getPrimaryKey().getName();
        ListField pkField = new ListField(key);
        String fieldName;
        if (StringUtils.isNotBlank(preName)) {
            fieldName = String.format(FORMAT, preName, entityType.getPrimaryKey().getName());
            pkField.setKey(fieldName);
        } else {
            fieldName = entityType.getPrimaryKey().getName();
        }

        pkField.setFieldName(fieldName);
        pkField.setEntityName(entityType.getName());
        pkField.setLookup(true);
        // The source property is looked up by the dotted key on the same type.
        IDataEntityProperty dataEntityProperty = entityType.findProperty(key);
        pkField.setSrcFieldProp(dataEntityProperty);

        return pkField;
    }

    /**
     * Always starts with the main entity's pk field, then adds the pk fields each non-business
     * list field needs. A first segment naming an EntryProp adds that entry's pk and possibly a
     * sub-entry's. A JoinProperty adds the joined type's pk, renamed to the join property, and the
     * pk of any entry the rest of the path starts with.
     */
    public static List<ListField> getValidPkFields(EntityType entityType, List<ListField> listFields) {
        List<ListField> pkFields = new ArrayList<>();
        List<ListField> newListFields = new ArrayList<>();
        newListFields.addAll(expandListFields(listFields));

        pkFields.add(getPkField("", entityType));

        for (ListField listField : newListFields) {
            if (listField.isListBusinessField()) {
                continue;
            }
            String fieldName = listField.getFieldName();
            IDataEntityProperty dataEntityProperty = entityType.findProperty(fieldName.split("\\.")[0]);
            if (dataEntityProperty instanceof EntryProp) {
                addSubPkFields(entityType, pkFields, fieldName, dataEntityProperty, null);
            } else if (dataEntityProperty instanceof JoinProperty) {
                EntityType joinEntityType = (MainEntityType) ((JoinProperty) dataEntityProperty).getComplexType();
                ListField subQueryPkField = getPkField(dataEntityProperty.getName(), joinEntityType);
                // Duplicates are detected by ListField equality before the entity name is replaced
                // with the join property name.
                if (!pkFields.contains(subQueryPkField)) {
                    subQueryPkField.setEntityName(dataEntityProperty.getName());
                    pkFields.add(subQueryPkField);
                }

                // Strips the first segment and its dot, so "join.entry.qty" becomes "entry.qty",
                // whose first segment is looked up on the joined type.
                String subFieldName = fieldName.substring(fieldName.split("\\.")[0].length() + 1);
                IDataEntityProperty property = joinEntityType.findProperty(subFieldName.split("\\.")[0]);
                if (property instanceof EntryProp) {
                    addSubPkFields(entityType, pkFields, subFieldName, property, joinEntityType.getName());
                }
            }
        }

        return pkFields;
    }

    /**
     * Adds the pk field of the entry named by the path's first segment, prefixed with preName for
     * entries reached through a join, then a sub-entry pk if the next segment names a
     * SubEntryProp.
     */
    private static void addSubPkFields(EntityType entityType,
                                       List<ListField> pkFields,
                                       String fieldName,
                                       IDataEntityProperty dataEntityProperty,
                                       String preName) {
        // For a top-level entry "entry" with pk "id", this gives the field name "entry.id";
        // through a join type "j", it gives "j.entry.id".
        EntityType entryEntityType = (EntityType) ((EntryProp) dataEntityProperty).getItemType();
        ListField entryPkField = getPkField(preName == null ?
                entryEntityType.getName() : (preName + "." + entryEntityType.getName()), entryEntityType);
        if (!pkFields.contains(entryPkField)) {
            pkFields.add(entryPkField);
        }

        // The path loses its first segment, for example "entry.subentry.qty" becomes
        // "subentry.qty", and the next segment is looked up on the entityType passed in.
        fieldName = fieldName.substring(fieldName.split("\\.")[0].length() + 1);
        dataEntityProperty = entityType.findProperty(fieldName.split("\\.")[0]);
        if (dataEntityProperty instanceof SubEntryProp) {
            EntityType subEntryEntityType = (EntityType) ((EntryProp) dataEntityProperty).getItemType();
            // The sub-entry field name chains entry and sub-entry type names, for example
            // "entry.subentry.id".
            ListField subEntryPkField = getPkField(preName == null ?
                            entryEntityType.getName() + "." + subEntryEntityType.getName() :
                            preName + "." + entryEntityType.getName() + "." + subEntryEntityType.getName(),
                    subEntryEntityType);
            if (!pkFields.contains(subEntryPkField)) {
                pkFields.add(subEntryPkField);
            }
        }
    }

    /**
     * 判断字段是否是单据实体上的主业务组织字段
     */
    public static boolean isMainOrgProp(IDataEntityProperty bdProp) {
        // True only for an OrgProp whose parent is a BillEntityType and whose name equals that
        // bill's main org property name.
        if (!(bdProp instanceof OrgProp)) {
            return false;
        }

        if (!(bdProp.getParent() instanceof BillEntityType)) {
            return false;
        }

        BillEntityType billEntityType = (BillEntityType) bdProp.getParent();
        if (billEntityType == null) {
            return false;
        }

        OrgProp orgProp = (OrgProp) bdProp;
        return billEntityType.getMainOrgProperty() != null && billEntityType.getMainOrgProperty().getName() != null &&
                billEntityType.getMainOrgProperty().getName().equals(orgProp == null ? null : orgProp.getName());
    }

    /**
     * 判断是否包含字段名称
     */
    public static boolean isContainPropertyName(DynamicObjectType dynamicObjectType, String fieldName) {
        // Matches property names case-insensitively and stops at the first hit.
        boolean isContainPropertyName = false;
        for (IDataEntityProperty iDataEntityProperty : dynamicObjectType.getProperties()) {
            if (fieldName.equalsIgnoreCase(iDataEntityProperty.getName())) {
                isContainPropertyName = true;
                break;
            }
        }
        return isContainPropertyName;
    }

    /**
     * 获取字段的显示字段名数组
     */
    public static String[] getBasedataDisplayProps(IDataEntityProperty property) {
        // Returns null for properties that are neither basedata nor bill references, and also when
        // the display setting is blank. Closing parentheses are removed, and the rest is split on
        // comma, space, underscore, slash or opening parenthesis. For example, "number(name)"
        // gives ["number", "name"], and "number, name" gives an empty middle token.
        String[] resultArr = null;
        String displayProp = "";
        if (property instanceof IBasedataField) {
            ((IBasedataField) property).getDispProp();
            displayProp = ((IBasedataField) property).getDisplayProp();
        } else if (property instanceof IRefBillField) {
            displayProp = ((IRefBillField) property).getDisplayProp();
        } else {
            return null;
        }

        if (StringUtils.isNotBlank(displayProp)) {
            displayProp = displayProp.replaceAll("\\)", "");
            resultArr = displayProp.split(",| |_|/|\\(");
            //解析显示字段如果是名称或编码，则从基础资料实体中取准确的字段名
            if (((DynamicComplexProperty) property).getDynamicComplexPropertyType() instanceof BasedataEntityType) {
                BasedataEntityType basedataEntityType = (BasedataEntityType) ((DynamicComplexProperty) property)
                        .getDynamicComplexPropertyType();
                for (int i = 0; i < resultArr.length; i++) {
                    resultArr[i] = getMasterDisplayProp(basedataEntityType, resultArr[i]);
                }
            }
        }
        return resultArr;
    }

    /**
     * 转换名称和编码为实体中对应属性名
     */
    private static String getMasterDisplayProp(BasedataEntityType basedataEntityType, String displayProp) {
        // For types whose getMasteridType() is not 2, tokens are mapped on the type itself.
        // Otherwise the mapping uses the master type and prefixes the master id property name, so
        // "name" becomes "masterid.<nameProperty>", and other tokens are prefixed as well.
        if (basedataEntityType.getMasteridType() != 2) {
            return convertDisplayProp(basedataEntityType, displayProp);
        }

        MasterBasedataProp masterIdProp = (MasterBasedataProp) basedataEntityType.findProperty(basedataEntityType.getMasteridPropName());
        if (masterIdProp != null && masterIdProp.getComplexType() != null) {
            BasedataEntityType refMasterType = (BasedataEntityType) masterIdProp.getComplexType();
            if (refMasterType == null) {
                return convertDisplayProp(basedataEntityType, displayProp);
            }
            return masterIdProp.getName() + "." + convertDisplayProp(refMasterType, displayProp);
        }
        return convertDisplayProp(basedataEntityType, displayProp);
    }

    private static String convertDisplayProp(BasedataEntityType basedataEntityType, String displayProp) {
        // Only the tokens "name" and "number" are replaced, by the type's name and number
        // property; any other token is returned unchanged.
        if ("name".equals(displayProp)) {
            displayProp = basedataEntityType.getNameProperty();
        } else if ("number".equals(displayProp)) {
            displayProp = basedataEntityType.getNumberProperty();
        }
        return displayProp;
    }

    /**
     * 将实体类型根据扩展维度扩展
     *
     * @param selectFields   查询属性
     */
    public static ExtendedEntityTypeByFlexPropResult extendMainEntityTypeByFlexProp(EntityType mainEntityType,
                                                                                    List<String> selectFields,
                                                                                    List<String> selectFieldsWithNotCompare,
                                                                                    List<IRegisterPropertyListener> registerPropertyListeners) {
        // Listeners register properties on the object that clone returns, not on the type passed
        // in; a type that cannot be cloned raises KDException.
        EntityType cloneEntityType;
        try {
            cloneEntityType = (EntityType) mainEntityType.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDException(e, BosErrorCode.bOS, ResManager.loadKDString("实体不支持克隆", "ListModel_0", "bos-form-mvc"));
        }

        List<QFilter> qFilters = new ArrayList<>(selectFields.size());
        // Each listener gets fresh args over the same clone and select fields and registers
        // simple, then complex, properties. Each result can add one not-compare filter.
        for (IRegisterPropertyListener registerPropertyListener : registerPropertyListeners) {
            RegisterPropertyArgs registerPropertyArgs = new RegisterPropertyArgs(cloneEntityType, selectFields);
            RegisterPropertyArgs registerPropertyResult1 = registerPropertyListener.registerSimpleProperty(registerPropertyArgs);
            RegisterPropertyArgs registerPropertyResult2 = registerPropertyListener.registerComplexProperty(registerPropertyArgs);

            QFilter qFilter = buildNotCompareFilter(registerPropertyResult1, selectFieldsWithNotCompare);
            if (qFilter != null){
                qFilters.add(qFilter);
            }

            QFilter qFilter1 = buildNotCompareFilter(registerPropertyResult2, selectFieldsWithNotCompare);
            if (qFilter1 != null){
                qFilters.add(qFilter1);
            }
        }

        // Returns the extended clone together with the collected filters, which are empty when no
        // dimension matched.
        return new ExtendedEntityTypeByFlexPropResult(cloneEntityType, qFilters);
    }

    private static QFilter buildNotCompareFilter(RegisterPropertyArgs registerPropertyResult, List<String> selectFieldsWithNotCompare) {
        // Yields "original filter OR property empty or missing" when the registered dimension
        // property heads a field in selectFieldsWithNotCompare. It yields null when there is no
        // result, no match or no filter.
        if (registerPropertyResult != null && isContainDemensionProp(selectFieldsWithNotCompare, registerPropertyResult.getDimensionPropName())) {
            if (registerPropertyResult.getQFilter() != null) {
                return registerPropertyResult.getQFilter().or(QFilter.emptyOrNotExists(registerPropertyResult.getQFilter().getProperty()));
            }
        }
        return null;
    }

    private static boolean isContainDemensionProp(List<String> includeProperties, String dimensionPropName) {
        // Compares only the first segment of each field, so "flex.f001" matches the dimension
        // "flex".
        for (String selectField : includeProperties) {
            if (selectField.split("\\.")[0].equals(dimensionPropName)) {
                return true;
            }
        }
        return false;
    }
}
