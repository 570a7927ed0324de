/*
 * Assembles entity metadata in memory for tests through a fluent builder. Each add method creates
 * its property objects at once but only queues a registration step. build creates a fresh type of
 * the chosen class by reflection and replays the queued steps in call order. Single reference
 * fields (base data, unit, material, currency, user, org, creator, bill) are paired with a long
 * property named after the field plus "_id", registered just before the reference. Entry methods
 * return a child builder that shares the root: its fields land in the entry type, getHeader goes
 * back to the parent, and build on the child builds the whole tree from the root.
 */
package kd.bos.testtools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.Consumer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.JsonSubEntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.SubEntryTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 测试用，
 * 默认没有值改变监听
 */
public interface EntityTypeBuilder {

    /**
     * Resource group passed as the third argument of every ResManager lookup in this interface.
     */
    String BOS_ENTITY_METADATA = "bos-entity-metadata";

    /**
     * Starts a root builder. Nothing is instantiated until build, so the class only needs its
     * no-argument constructor at that point.
     */
    static EntityTypeBuilder builder(String name, Class<? extends DynamicObjectType> entityTypeCls) {
        return new EntityTypeBuilderImpl(name, entityTypeCls);
    }
    /**
     * Builds a minimal base-data type with an id key, number and name texts and a masterid long,
     * then points the master id at the masterid property. Each call builds a new type, so every
     * reference field gets its own copy even when two fields use the same key.
     */
    static BasedataEntityType buildBaseDataType(String name) {
        BasedataEntityType type = builder(name, BasedataEntityType.class)
                .addPKProp("id")
                .addText("number")
                .addText("name")
                .addLong("masterid")
                .build();
        // Set on the finished type directly, after all queued properties are registered.
        type.setMasteridType(1);
        type.setMasteridPropName("masterid");
        return type;
    }

    /**
     * Returns the base-data type behind a reference field of a built type. A missing name and a
     * field of another kind both fail the instanceof check, so either throws a RuntimeException
     * whose localized message carries the field name.
     */
    static BasedataEntityType getBaseDataType(EntityType type, String basedatafield) {
        DynamicProperty property = type.getProperty(basedatafield);
        if (property instanceof BasedataProp) {
            return (BasedataEntityType) ((BasedataProp)property).getComplexType();
        }
        throw new RuntimeException(String.format(ResManager.loadKDString("没有该基础资料类型%s", "EntityTypeBuilder_1", BOS_ENTITY_METADATA, new Object[0]), basedatafield));
    }
    /**
     * Same lookup for entries. Sub entries and link entries pass too, since
     * createEntryEntityTypeBuilder shows their properties are EntryProp subtypes.
     */
    static EntryType getEntry(EntityType type, String entryProp) {
        DynamicProperty property = type.getProperty(entryProp);
        if (property instanceof EntryProp) {
            return (EntryType)((EntryProp)property).getItemType();
        }
        throw new RuntimeException(String.format(ResManager.loadKDString("没有该分录类型%s", "EntityTypeBuilder_0", BOS_ENTITY_METADATA, new Object[0]), entryProp));
    }

    /**
     * Adds a plain text field named and captioned by name.
     */
    EntityTypeBuilder addText(String name);

    /**
     * Adds a multi-language text field, returning the concrete builder type rather than the
     * interface.
     */
    EntityTypeBuilderImpl addMuliLangText(String name);

    <T extends EntityType> T build();

    /**
     * priceProval names the property that controls this amount.
     */
    EntityTypeBuilder addAmount(String name, String priceProval);

    EntityTypeBuilder addDecimal(String name);

    EntityTypeBuilder addGeoPoint(String name);

    /**
     * materProp names the material field the unit follows; an empty value leaves it unset.
     */
    EntityTypeBuilder addUnit(String name, String materProp);

    EntityTypeBuilder addMateriel(String name);

    EntityTypeBuilder addCurrency(String name);

    /**
     * Reference by key: a fresh base-data type named baseDataKey is built for it.
     */
    EntityTypeBuilder addBaseData(String name, String baseDataKey);

    /**
     * Reference to a base-data type the caller built; that type's name becomes the base entity id.
     */
    EntityTypeBuilder addBaseData(String name, BasedataEntityType baseDataKey);

    /**
     * typePropName names the property that holds which base-data type is chosen.
     */
    EntityTypeBuilder addItemClassProp(String name, String typePropName);

    /**
     * One combo item and one fresh base-data type are built for each key.
     */
    EntityTypeBuilder addItemClassTypeProp(String name, List<String> baseDataKey);

    EntityTypeBuilder addMulBaseData(String name, String baseDataKey);

    EntityTypeBuilder addUser(String name);

    EntityTypeBuilder addMainOrg(String name);

    EntityTypeBuilder addMainOrg(String name, BasedataEntityType baseEntityType);

    EntityTypeBuilder addRefBillProp(String name, String billKey);

    /**
     * Returns the entry's builder, not this one. name becomes the collection field name, and key
     * becomes the entry type's name and alias.
     */
    EntityTypeBuilder addEntry(String name, String key);

    EntityTypeBuilder addSubEntry(String name, String key);

    EntityTypeBuilder addDate(String name);

    EntityTypeBuilder addDateTime(String name);

    EntityTypeBuilder addLong(String name);

    EntityTypeBuilder addFlexProp(String key);

    EntityTypeBuilder addFlexProp(String name, DynamicObjectType dt);

    EntityTypeBuilder addPKProp(String name);

    EntityTypeBuilder addCheck(String name);

    EntityTypeBuilder addInteger(String name);

    EntityTypeBuilder addCombo(String name, List<ValueMapItem> comboItems);

    EntityTypeBuilder addMulCombo(String name, List<ValueMapItem> comboItems);

    /**
     * Returns the builder that takes header fields: the builder itself at the root, the parent for
     * an entry builder.
     */
    EntityTypeBuilder getHeader();

    EntityTypeBuilder addVarcharPKProp(String name);

    EntityTypeBuilder addSubEntryTextProp(String name, String treeEntityKey);

    EntityTypeBuilder addJsonSubEntry(String name, String key);

    EntityTypeBuilder addCreatorProp(String name);

    EntityTypeBuilder addBillStatusProp(String name);

    EntityTypeBuilder addBoolean(String name);

    EntityTypeBuilder addLinkEntry(String name, String key);

    /**
     * Registers a ready-made collection property unchanged.
     */
    EntityTypeBuilder addAttachmentProp(DynamicCollectionProperty baseDataDp);

    /**
     * Root builder holding the target class, the entity name and the queued registration steps.
     */
    class EntityTypeBuilderImpl implements EntityTypeBuilder {
        /**
         * Class instantiated by build; it must be a DynamicObjectType subtype with a no-argument
         * constructor.
         */
        private final Class<? extends DynamicObjectType> entityTypeCls;
        /**
         * Registration steps in call order. They capture property objects built up front, so
         * changes made to those objects after queueing but before build still take effect.
         */
        private final List<Consumer<DynamicObjectType>> propertyList = new ArrayList<>();
        /**
         * Entity name, used for the type's name, its display name and its "t_test_" alias.
         */
        private final String name;

        static {
            // Runs once when the class is first initialized, so the registration happens before
            // any builder is used.
            EntityItemTypes.register(DynamicSimpleProperty.class);
        }

        public EntityTypeBuilderImpl(String name, Class<? extends DynamicObjectType> entityTypeCls) {
            this.entityTypeCls = entityTypeCls;
            this.name = name;
        }

        @Override
        public EntityTypeBuilder addText(String name) {
            TextProp textProp = new TextProp();
            textProp.setName(name);
            textProp.setAlias(name);
            textProp.setDbIgnore(false);
            // This alias replaces the one set above, so "remark" is stored as "fremark".
            textProp.setAlias("f" + name);
            textProp.setDisplayName(new LocaleString(name));
            propertyList.add(type -> type.registerSimpleProperty(textProp));
            return this;
        }

        /**
         * Builds a collection named "multilanguagetext" whose rows are a "locale" type. Each row
         * has a string pkid key, a localeid defaulting to "zh_CN" and a per-locale copy of the
         * text. The main field is then linked to that collection and that row text. The collection
         * is queued before the field, so it is registered on the type first.
         */
        @Override
        public EntityTypeBuilderImpl addMuliLangText(String name) {
            MuliLangTextProp muliLangProp = new MuliLangTextProp();
            muliLangProp.setName(name);
            muliLangProp.setAlias(name);
            // After both alias calls the field's alias is empty.
            muliLangProp.setAlias("");
            DynamicObjectType localeDt = new DynamicObjectType("locale");

            String pkName = "pkid";
            DynamicSimpleProperty prop = new DynamicSimpleProperty(pkName, String.class, null);
            prop.setName(pkName);
            prop.setPrimaryKey(true);
            prop.setAlias("F" + pkName);
            localeDt.registerSimpleProperty(prop);

            // Reuses the local variable for the locale column; the pkid property was already
            // registered.
            prop = new DynamicSimpleProperty("localeid", String.class, "zh_CN");
            prop.setName("localeid");
            prop.setAlias("FLocaleId");
            localeDt.registerSimpleProperty(prop);

            DynamicCollectionProperty cp = new DynamicLocaleProperty("multilanguagetext", localeDt);
            propertyList.add(type -> type.registerCollectionProperty(cp));

            TextProp muliLange_textProp = new TextProp();
            muliLange_textProp.setName(name);
            // The per-locale text is not stored on its own. It goes straight into the locale row
            // type rather than into the queue, since that row type is complete before build.
            muliLange_textProp.setDbIgnore(true);
            muliLange_textProp.setDisplayName(new LocaleString(ResManager.loadKDString("名称", "EntityTypeBuilder_3", BOS_ENTITY_METADATA, new Object[0])));
            muliLange_textProp.setAlias("");
            // 注册
            localeDt.registerSimpleProperty(muliLange_textProp);
            // Ties the field to its per-locale rows and to the text inside them.
            muliLangProp.setLocaleProperty(cp, muliLange_textProp);
            propertyList.add(type -> type.registerSimpleProperty(muliLangProp));
            return this;
        }

        @Override
        public EntityTypeBuilder addAmount(String name, String priceProval) {
            AmountProp amountProp = new AmountProp();
            amountProp.setName(name);
            amountProp.setControlPropName(priceProval);
            amountProp.setAlias(name);
            propertyList.add(type -> type.registerSimpleProperty(amountProp));
            return this;
        }

        @Override
        public EntityTypeBuilder addDecimal(String name) {
            DecimalProp decimalProp = new DecimalProp();
            decimalProp.setName(name);
            decimalProp.setAlias(name);
            propertyList.add(type -> type.registerSimpleProperty(decimalProp));
            return this;
        }

        @Override
        public EntityTypeBuilder addGeoPoint(String name) {
            GeoPointProp geoPointProp = new GeoPointProp();
            geoPointProp.setName(name);
            geoPointProp.setAlias(name);
            propertyList.add(type -> type.registerSimpleProperty(geoPointProp));
            return this;
        }

        /**
         * Unit reference to a fresh base-data type keyed "unit"; the material link is set only for
         * a non-empty id.
         */
        @Override
        public EntityTypeBuilder addUnit(String name, String materielFieldId) {
            UnitProp unitProp = new UnitProp();
            if (StringUtils.isNotEmpty(materielFieldId)) {
                unitProp.setMaterielField(materielFieldId);
            }
            setBaseDataProp(name, "unit", unitProp);
            return this;
        }

        /**
         * Material reference to a fresh base-data type keyed "materiel".
         */
        @Override
        public EntityTypeBuilder addMateriel(String name) {
            MaterielProp materielPropProp = new MaterielProp();
            setBaseDataProp(name, "materiel", materielPropProp);;
            return this;
        }

        /**
         * Currency reference to a fresh base-data type keyed "currency".
         */
        @Override
        public EntityTypeBuilder addCurrency(String name) {
            CurrencyProp currencyProp = new CurrencyProp();
            setBaseDataProp(name, "currency", currencyProp);;
            return this;
        }

        @Override
        public EntityTypeBuilder addBaseData(String name, String baseDataKey) {
            BasedataProp basedataProp = new BasedataProp();
            setBaseDataProp(name, baseDataKey, basedataProp);
            return this;
        }

        /**
         * Same two-property shape as setBaseDataProp, but the caller's type is used as is. It is
         * given a new permission control type, and the caller's object sees that change too.
         */
        @Override
        public EntityTypeBuilder addBaseData(String name, BasedataEntityType baseEntityType) {
            BasedataProp basedataProp = new BasedataProp();
            baseEntityType.setPermissionControlType(new PermissionControlType());
            basedataProp.setName(name);
            basedataProp.setComplexType(baseEntityType);
            basedataProp.setBaseEntityId(baseEntityType.getName());

            basedataProp.setAlias(name);

            // Ref-id property "name_id", e.g. "customer_id" for "customer", queued before the
            // reference so it is registered first.
            LongProp refIdProp = new LongProp();
            refIdProp.setName(name + "_id");
            refIdProp.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));

            // Linked after queueing; the lambda captures this same object, so the link is in place
            // by build time.
            basedataProp.setRefIdPropName(refIdProp.getName());
            basedataProp.setRefIdProp(refIdProp);
            propertyList.add(type -> type.registerComplexProperty(basedataProp));
            return this;
        }

        /**
         * Multi-type base data field. Its id lives in a long "name_id" property attached to the
         * field only, not registered on the type as a property of its own. The field itself is
         * added with addProperty.
         */
        @Override
        public EntityTypeBuilder addItemClassProp(String name, String typePropName) {
            ItemClassProp itemClassProp = new ItemClassProp();
            itemClassProp.setTypePropName(typePropName);
            itemClassProp.setName(name);
            itemClassProp.setAlias(name);
            itemClassProp.setDisplayName(new LocaleString(ResManager.loadKDString("多类别基础资料", "EntityTypeBuilder_4", BOS_ENTITY_METADATA, new Object[0])));
            DynamicSimpleProperty pRefId = new LongProp(true);
            // The alias was just set to name, so the id is stored unless name is blank; a blank
            // name marks the id as not stored.
            if (kd.bos.dataentity.utils.StringUtils.isBlank(itemClassProp.getAlias())) {
                pRefId.setDbIgnore(true);
            } else {
                pRefId.setAlias(itemClassProp.getAlias());
                pRefId.setTableGroup(itemClassProp.getTableGroup());
            }
            pRefId.setPrimaryKey(false);
            String pRefIdName = itemClassProp.getName() + "_id";
            pRefId.setName(pRefIdName);
            itemClassProp.setRefIdPropName(itemClassProp.getName() + "_id");
            itemClassProp.setRefIdProp(pRefId);
            propertyList.add(type -> type.addProperty(itemClassProp));
            return this;
        }

        /**
         * For each key it adds a combo item built from that key and builds a fresh base-data type.
         * The key list itself becomes the base entity ids.
         */
        @Override
        public EntityTypeBuilder addItemClassTypeProp(String name, List<String> baseDataKey) {
            ItemClassTypeProp itemClassTypeProp = new ItemClassTypeProp();
            itemClassTypeProp.setName(name);
            itemClassTypeProp.setAlias(name);
            itemClassTypeProp.setDbType(-5);
            List<ValueMapItem> comboItems = new ArrayList<>(2);
            for (String base : baseDataKey) {
                comboItems.add(new ValueMapItem("", base, new LocaleString(base)));
                itemClassTypeProp.setItemType(buildBaseDataType(base));
            }

            itemClassTypeProp.setBaseEntityIds(baseDataKey);

            itemClassTypeProp.setComboItems(comboItems);
            propertyList.add(type -> type.registerSimpleProperty(itemClassTypeProp));
            return this;
        }

        /**
         * Multi-select base data. It builds a row type named name with a long pkid key, a
         * fbasedataid reference to a fresh base-data type, and that reference's id property, all
         * registered on the row type at once. It then queues one collection property over that row
         * type, which is the only thing registered on the parent.
         */
        @Override
        public EntityTypeBuilder addMulBaseData(String name, String baseDataKey) {
            DynamicObjectType dynamicObjectType = new DynamicObjectType(name);
            dynamicObjectType.setAlias(name);
            dynamicObjectType.setDbIgnore(false);
            String pkName = "pkid";
            DynamicSimpleProperty pkProp = new LongProp();
            pkProp.setName(pkName);
            pkProp.setPrimaryKey(true);
            pkProp.setAlias("F" + pkName);
            dynamicObjectType.registerSimpleProperty(pkProp);

            BasedataProp baseProp = new BasedataProp();
            baseProp.setBaseEntityId(baseDataKey);
            baseProp.setAlias("FBasedataId");
            baseProp.setName("fbasedataid");
            // The companion "fbasedataid_id" field holds the referenced id on the row type.
            baseProp.setComplexType(buildBaseDataType(baseDataKey));
            LongProp refIdProp = new LongProp();
            refIdProp.setName("fbasedataid_id");
            refIdProp.setAlias("FBasedataId");
            baseProp.setRefIdPropName(refIdProp.getName());
            baseProp.setRefIdProp(refIdProp);
            // The reference object itself is not stored; its id is kept by fbasedataid_id, which
            // shares the FBasedataId alias.
            baseProp.setDbIgnore(true);
            dynamicObjectType.registerSimpleProperty(refIdProp);
            dynamicObjectType.registerComplexProperty(baseProp);

            MulBasedataProp mulBasedataProp = new MulBasedataProp(name, dynamicObjectType);
            mulBasedataProp.setBaseEntityId(baseDataKey);
            propertyList.add(type -> type.registerCollectionProperty(mulBasedataProp));
            return this;
        }

        /**
         * User reference to a fresh base-data type keyed "bos_user", with a localized caption.
         */
        @Override
        public EntityTypeBuilder addUser(String key) {
            UserProp userProp = new UserProp();
            userProp.setDisplayName(new LocaleString(ResManager.loadKDString("用户","EntityTypeBuilder_5", BOS_ENTITY_METADATA, new Object[0])));
            setBaseDataProp(key, "bos_user", userProp);
            return this;
        }

        /**
         * Main org reference to a fresh base-data type keyed "bos_org", with a localized caption.
         */
        @Override
        public EntityTypeBuilder addMainOrg(String key) {
            MainOrgProp mainOrgProp = new MainOrgProp();
            mainOrgProp.setDisplayName(new LocaleString(ResManager.loadKDString("组织", "EntityTypeBuilder_6", BOS_ENTITY_METADATA, new Object[0])));
            setBaseDataProp(key, "bos_org", mainOrgProp);
            return this;
        }

        /**
         * Same as the overload above, but it uses the caller's org type, which is given a new
         * permission control type.
         */
        @Override
        public EntityTypeBuilder addMainOrg(String key, BasedataEntityType baseEntityType) {
            MainOrgProp mainOrgProp = new MainOrgProp();
            mainOrgProp.setDisplayName(new LocaleString(ResManager.loadKDString("组织", "EntityTypeBuilder_6", BOS_ENTITY_METADATA, new Object[0])));

            baseEntityType.setPermissionControlType(new PermissionControlType());
            mainOrgProp.setName(key);
            mainOrgProp.setComplexType(baseEntityType);
            mainOrgProp.setBaseEntityId(baseEntityType.getName());

            mainOrgProp.setAlias(key);

            LongProp refIdProp = new LongProp();
            refIdProp.setName(key + "_id");
            refIdProp.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));

            mainOrgProp.setRefIdPropName(refIdProp.getName());
            mainOrgProp.setRefIdProp(refIdProp);
            propertyList.add(type -> type.registerComplexProperty(mainOrgProp));
            return this;
        }

        /**
         * Bill reference. The target is a RefEntityType named billKey holding only an "id"
         * property, built here at once by a separate builder, plus the usual "name_id" long.
         */
        @Override
        public EntityTypeBuilder addRefBillProp(String name, String billKey) {
            RefBillProp refBillProp = new RefBillProp();
            refBillProp.setName(name);
            refBillProp.setAlias(name);
            refBillProp.setBillEntityId(billKey);
            EntityTypeBuilder billType = builder(billKey, RefEntityType.class);
            billType.addPKProp("id");
            refBillProp.setComplexType(billType.build());
            LongProp refIdProp = new LongProp();
            refIdProp.setName(name + "_id");
            refIdProp.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));
            refBillProp.setRefIdPropName(refIdProp.getName());
            refBillProp.setRefIdProp(refIdProp);
            propertyList.add(type -> type.registerComplexProperty(refBillProp));
            return this;
        }

        /**
         * Shared by the key-based base-data adders. It builds a fresh base-data type for
         * baseDataKey and sets name, alias and base entity id on the given property. It then
         * queues a long "name_id" before the reference, so ("currency", "currency", prop) queues
         * "currency_id" then "currency". Any name or alias set on prop earlier is overwritten
         * here.
         */
        private void setBaseDataProp(String name, String baseDataKey, BasedataProp basedataProp) {
            BasedataEntityType baseEntityType = buildBaseDataType(baseDataKey);
            baseEntityType.setPermissionControlType(new PermissionControlType());
            basedataProp.setName(name);
            basedataProp.setComplexType(baseEntityType);
            basedataProp.setBaseEntityId(baseDataKey);

            basedataProp.setAlias(name);

            LongProp refIdProp = new LongProp();
            refIdProp.setName(name + "_id");
            refIdProp.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));

            basedataProp.setRefIdPropName(refIdProp.getName());
            basedataProp.setRefIdProp(refIdProp);
            propertyList.add(type -> type.registerComplexProperty(basedataProp));
        }

        /**
         * Standard entry: the child builder's fields plus an id key and a seq column.
         */
        @Override
        public EntityTypeBuilder addEntry(String name, String key) {
            return createEntryEntityTypeBuilder(name, key, new EntryProp(), EntryType.class);
        }

        /**
         * Link entry, built the same way as addEntry but with the link property and type.
         */
        @Override
        public EntityTypeBuilder addLinkEntry(String name, String key) {
            return createEntryEntityTypeBuilder(name, key, new LinkEntryProp(), LinkEntryType.class);
        }

        @Override
        public EntityTypeBuilder addAttachmentProp(DynamicCollectionProperty attachmentProp) {
            propertyList.add(type -> type.registerCollectionProperty(attachmentProp));
            return this;
        }

        /**
         * Sub entry. It lands on whichever builder it is called on, so calling it on an entry
         * builder nests it in that entry.
         */
        @Override
        public EntityTypeBuilder addSubEntry(String name, String key) {
            return createEntryEntityTypeBuilder(name, key, new SubEntryProp(), SubEntryType.class);
        }

        /**
         * Creates the child builder and queues one step on this builder. That step builds the
         * child only when this builder is built, so fields added to the child after this call are
         * still included. The child's own fields come first, then the key "id" with alias
         * "fentryid", then the seq column, which is also added to the entry's sort properties.
         */
        @NotNull
        private EntryEntityTypeBuilderImpl createEntryEntityTypeBuilder(String name, String key, EntryProp property, Class<? extends EntryType> entryTypeClaz) {
            EntryEntityTypeBuilderImpl entryTypeBuilder = new EntryEntityTypeBuilderImpl(key, entryTypeClaz, name, this);
            propertyList.add(type -> {
                EntryType entryType = entryTypeBuilder.innerBuild();
                // Replaces the "t_test_" alias the child's build set, so the entry's alias is the
                // key itself.
                entryType.setAlias(key);
                // The property name is the field name passed to addEntry, not the entry key.
                property.setName(entryTypeBuilder.getFieldName());

                DynamicSimpleProperty pk = new LongProp();
                pk.setName("id");
                pk.setAlias("fentryid");
                pk.setPrimaryKey(true);
                entryType.addProperty(pk);

                IntegerProp seqProp = new IntegerProp();
                seqProp.setName("seq");
                LocaleString seqDisplayName = ResManager.getLocaleString("分录行号", "EntityTypeBuilder_2", BOS_ENTITY_METADATA);
                seqProp.setDisplayName(seqDisplayName);
                seqProp.setDbType(4);
                seqProp.setAlias("fseq");
                seqProp.setSysField(true);
                entryType.addProperty(seqProp);
                entryType.getSortProperties().add(seqProp);
                // The entry type is attached to the property before the property is registered on
                // the parent.
                property.setItemType(entryType);
                type.registerCollectionProperty(property);
            });
            return entryTypeBuilder;
        }

        @Override
        public EntityTypeBuilder addDate(String name) {
            DateProp prop = new DateProp();
            prop.setName(name);
            prop.setAlias(name);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public EntityTypeBuilder addDateTime(String name) {
            DateTimeProp prop = new DateTimeProp();
            prop.setName(name);
            prop.setAlias(name);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public EntityTypeBuilder addLong(String name) {
            LongProp prop = new LongProp();
            prop.setName(name);
            prop.setAlias(name);
            prop.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        /**
         * Flex field with a hidden base-data field behind it. For "aux" it queues
         * "aux_basedata_id", then "aux_basedata" (a reference to a fresh type named
         * "aux_testbasedata"), then "aux_id" and "aux". The flex field shares that base-data type
         * and names "aux_basedata" as its base property.
         */
        @Override
        public EntityTypeBuilder addFlexProp(String flexPropName) {
            FlexProp flexProp = new FlexProp();
            flexProp.setName(flexPropName);
            flexProp.setAlias(flexPropName);
            String baseDataName = flexPropName + "_basedata";

            String baseEntityTypeName = flexPropName + "_testbasedata";
            BasedataProp basedataProp = new BasedataProp();
            BasedataEntityType baseEntityType = buildBaseDataType(baseEntityTypeName);
                    baseEntityType.setPermissionControlType(new PermissionControlType());
            basedataProp.setName(baseDataName);
            basedataProp.setComplexType(baseEntityType);
            basedataProp.setBaseEntityId(baseEntityTypeName);

            basedataProp.setAlias(baseDataName);

            LongProp refIdProp = new LongProp();
            refIdProp.setName(baseDataName + "_id");
            refIdProp.setPrimaryKey(false);

            propertyList.add(type -> type.registerSimpleProperty(refIdProp));
            propertyList.add(type -> type.registerComplexProperty(basedataProp));


            // Set after queueing; the queued steps hold this same object, so they see the link.
            basedataProp.setRefIdPropName(refIdProp.getName());
            basedataProp.setRefIdProp(refIdProp);

            flexProp.setBasePropertyKey(baseDataName);
            flexProp.setComplexType(baseEntityType);
            flexProp.setFlexTypeId(1);
            DynamicSimpleProperty pRefId = new LongProp(true);
            // The alias equals the flex name, so the id is stored unless that name is blank.
            if (kd.bos.dataentity.utils.StringUtils.isBlank(flexProp.getAlias())) {
                pRefId.setDbIgnore(true);
            } else {
                pRefId.setAlias(flexProp.getAlias());
                pRefId.setTableGroup(flexProp.getTableGroup());
            }
            pRefId.setPrimaryKey(false);
            String pRefIdName = flexProp.getName() + "_id";
            pRefId.setName(pRefIdName);
            flexProp.setRefIdPropName(flexProp.getName() + "_id");
            flexProp.setRefIdProp(pRefId);

            propertyList.add(type -> type.registerSimpleProperty(pRefId));
            propertyList.add(type -> type.registerComplexProperty(flexProp));
            return this;
        }

        /**
         * Long key with the fixed alias "fid", whatever the name.
         */
        @Override
        public EntityTypeBuilder addPKProp(String pk) {
            LongProp pkProp = new LongProp();
            pkProp.setName(pk);
            pkProp.setAlias("fid");
            propertyList.add(type -> type.registerSimpleProperty(pkProp));
            return this;
        }

        @Override
        public EntityTypeBuilder addInteger(String name) {
            IntegerProp prop = new IntegerProp();
            prop.setName(name);
            prop.setAlias(name);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        /**
         * Flex field over a caller-supplied type, with no id property. The lambda parameter is
         * named type2 because Java forbids a lambda parameter that shadows the method parameter
         * type.
         */
        @Override
        public EntityTypeBuilder addFlexProp(String flexPropName, DynamicObjectType type) {
            FlexProp flexProp = new FlexProp();
            flexProp.setName(flexPropName);
            flexProp.setAlias(flexPropName);
            flexProp.setComplexType(type);
            propertyList.add(type2 -> type2.registerComplexProperty(flexProp));
            return this;
        }

        /**
         * Stored with alias "f" plus the name, like addText.
         */
        @Override
        public EntityTypeBuilder addSubEntryTextProp(String name, String treeEntityKey) {
            SubEntryTextProp prop = new SubEntryTextProp();
            prop.setName(name);
            prop.setAlias("f" + name);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        /**
         * Json sub entry. Unlike addEntry, it adds no id or seq column and keeps the "t_test_"
         * alias from the child's build, but it marks the entry type as stored. The returned child
         * builder works like the others.
         */
        @Override
        public EntityTypeBuilder addJsonSubEntry(String name, String key) {
            EntryProp entryProp = new SubEntryProp();
            EntryEntityTypeBuilderImpl entryTypeBuilder = new EntryEntityTypeBuilderImpl(key, JsonSubEntryType.class, name, this);
            propertyList.add(type -> {
                EntryType entryType = entryTypeBuilder.innerBuild();
                entryType.setDbIgnore(false);
                entryProp.setName(entryTypeBuilder.getFieldName());
                entryProp.setItemType(entryType);
                type.registerCollectionProperty(entryProp);
            });
            return entryTypeBuilder;
        }

        /**
         * At the root there is no parent, so the header builder is this one.
         */
        @Override
        public EntityTypeBuilder getHeader() {
            return this;
        }

        /**
         * Same as addBoolean: a BooleanProp whose alias is its name.
         */
        @Override
        public EntityTypeBuilder addCheck(String name) {
            BooleanProp prop = new BooleanProp();
            prop.setName(name);
            prop.setAlias(name);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public EntityTypeBuilder addCombo(String name, List<ValueMapItem> comboItems) {
            ComboProp prop = new ComboProp();
            prop.setName(name);
            prop.setAlias(name);
            prop.setComboItems(comboItems);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public EntityTypeBuilder addMulCombo(String name, List<ValueMapItem> comboItems) {
            MulComboProp prop = new MulComboProp();
            prop.setName(name);
            prop.setAlias(name);
            prop.setComboItems(comboItems);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        /**
         * String key, also aliased "fid" whatever the name.
         */
        @Override
        public EntityTypeBuilder addVarcharPKProp(String name) {
            VarcharProp prop = new VarcharProp();
            prop.setName(name);
            prop.setAlias("fid");
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        /**
         * Creator reference to a fresh base-data type keyed "creater". setBaseDataProp sets the
         * name and alias above a second time.
         */
        @Override
        public EntityTypeBuilder addCreatorProp(String name) {
            CreaterProp prop = new CreaterProp();
            prop.setName(name);
            prop.setAlias(name);
            setBaseDataProp(name, "creater", prop);
            return this;
        }

        @Override
        public EntityTypeBuilder addBillStatusProp(String name) {
            BillStatusProp prop = new BillStatusProp();
            prop.setName(name);
            prop.setAlias(name);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public EntityTypeBuilder addBoolean(String name) {
            BooleanProp prop = new BooleanProp();
            prop.setName(name);
            prop.setAlias(name);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        /**
         * Creates the target type by reflection and sets its name, display name, "t_test_" alias
         * (e.g. "t_test_bd_material" for "bd_material") and base DB route. It then replays the
         * queued steps. Each call gives a new type, but the queued property objects are the same
         * ones every time. Any exception from reflection or from a step is wrapped in a
         * RuntimeException. The cast to T is unchecked, so a wrong T fails at the caller.
         */
        @Override
        public <T extends EntityType> T build() {
            try {
                // getDeclaredConstructor also finds a non-public constructor, but newInstance then
                // fails unless it is accessible; that failure is wrapped below.
                T entityType = (T)entityTypeCls.getDeclaredConstructor().newInstance();
                entityType.setAlias("t_test_" + name);
                entityType.setName(name);
                entityType.setDBRouteKey(DBRoute.base.getRouteKey());
                entityType.setDisplayName(new LocaleString(name));

                // Order matters here: each ref id is registered before its reference, and each
                // entry step builds its child only now.
                propertyList.forEach(o -> o.accept(entityType));
                return entityType;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builder for entries. It builds its own type only when the parent's queued step calls
     * innerBuild, and it sends build and getHeader to the builder it was created from.
     */
    class EntryEntityTypeBuilderImpl extends EntityTypeBuilderImpl {
        /**
         * The builder that created this one. For a nested entry this is the outer entry builder,
         * whose build goes on up to the top.
         */
        private final EntityTypeBuilder root;

        /**
         * Property name of the entry collection on the parent; the constructor's name is the entry
         * type's key.
         */
        private final String fieldName;

        public EntryEntityTypeBuilderImpl(String name, Class<? extends EntryType> entityTypeCls, String fieldName, EntityTypeBuilder root) {
            super(name, entityTypeCls);
            this.root = root;
            this.fieldName = fieldName;
        }

        /**
         * Builds only this entry's type with the root logic; called from the parent's queued step.
         */
        protected <T extends EntityType> T innerBuild() {
            return super.build();
        }

        /**
         * Builds from the parent, so a chain ending on an entry builder still returns the
         * top-level type, with this entry inside it.
         */
        @Override
        public <T extends EntityType> T build() {
            return root.build();
        }

        public String getFieldName() {
            return fieldName;
        }

        /**
         * Returns to the parent so the chain can go on with its fields.
         */
        @Override
        public EntityTypeBuilder getHeader() {
            return root;
        }
    }
}
