/*
 * Resolves the dated name of a basedata record. Given a basedata object and a date, or a business
 * row whose main entity names a date field through its version control setting, it finds the
 * enabled name-version entry whose start/end range holds that date. It then returns a copy
 * carrying that name, and also checks the object's direct basedata properties. Which entity types
 * take part comes from XML config files loaded once at class init plus each basedata type's own
 * flag, and a system property can switch the whole feature off. Version data is read from the
 * database into the data-entity cache on first use per entity, ids first and then objects and
 * localized names, and later calls read that cache; other methods match entries by name for
 * filters, rewrite name filters into id filters, and push refreshed values to the view after a
 * date edit.
 */
package kd.bos.entity.nameversion;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IUpdateView;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.time.DateUtils;

public class NameVersionService {
    /**
     * Format arguments are the name column alias, then the locale table; each result row gives an
     * entry id, a locale id and the name for that locale.
     */
    private static final String SQL_SELECTNAME = " select FENTRYID, FLOCALEID, %s as FName from %s";
    /**
     * Same query against the entry table itself, with no locale column; it is used only to fill
     * the zh_CN slot.
     */
    private static final String SQL_SELECTNAME_GL = " select FENTRYID, %s as FName from %s";
    /**
     * Lists the distinct parent ids in the given entry table that have both a start and an end
     * date; only these records are loaded into the cache.
     */
    private static final String SQL_SELECTENTYRID = " select distinct FID  from %s where FStartDate is not null and FEndDate is not null";
    /**
     * Shared by all callers; filled once by the first static block and read by the enablement
     * checks and getDataEntityType.
     */
    protected static final NameVersionConfig nameVersionConfig;
    /**
     * System property read on every call by isEnableNameVersion.
     */
    private static final String ENABLENAMEVERSION = "basedata.enablenameversion";
    private static final Log logger = LogFactory.getLog(NameVersionService.class);

    static {
        // The binder only knows these two classes, so the XML must describe a NameVersionConfig
        // with NameVersionConfigItem children.
        List<IDataEntityType> dts = getEntityTypes();
        DcxmlSerializer ser = new DcxmlSerializer(new ListDcxmlBinder(false, dts));
        // Resource suffixes: the empty entry gives /NameVersionConfig.xml, the others give names
        // such as /NameVersionConfig_FI.xml.
        List<String> ets = new ArrayList<String>(20);
        ets.add(""); //基础
        ets.add("_FI");
        ets.add("_HR");
        ets.add("_BD");
        ets.add("_SCM");
        ets.add("_DRP");
        ets.add("_SVC");

        nameVersionConfig = new NameVersionConfig();

        for (String et : ets) {
            // A missing resource is skipped without error; items from every file found are merged
            // into the one shared config, in list order.
            URL url = NameVersionService.class.getResource("/NameVersionConfig" + et + ".xml");
            if (url != null) {
                NameVersionConfig c = (NameVersionConfig) ser.deserialize(url, null);
                nameVersionConfig.addItems(c.items);
            }
        }
    }

    private static List<IDataEntityType> getEntityTypes() {
        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(NameVersionConfig.class));
        dts.add(OrmUtils.getDataEntityType(NameVersionConfigItem.class));
        return dts;
    }

    private static NameVersionService inst;

    /**
     * Returns the instance created at class init, so it is set as soon as the class has loaded.
     */
    public static NameVersionService getInstance() {
        return inst;
    }

    static {
        inst = new NameVersionService();
    }

    /**
     * 是否开启名称版本化
     */
    private boolean isEnableNameVersion() {
        String property = System.getProperty(ENABLENAMEVERSION);
        // An unset or blank property means enabled; otherwise only "true" in any letter case
        // enables, so "TRUE" enables while "false" or "yes" disable.
        if (StringUtils.isBlank(property)) {
            return true;
        }
        return property.equalsIgnoreCase("true");
    }

    /**
     * 根据业务数据中的日期，获取基础资料的名称版本数据，最常用的功能。
     *
     * @param baseData 第一个参数，必须是基础资料
     * @param row      第二个参数，是业务单据或明细，否则无法获取日期
     * @return 返回多语数据
     */
    public DynamicObject getNameVersionData(DynamicObject baseData, DynamicObject row) {
        // Each guard below returns baseData unchanged, so the caller always gets a usable object:
        // the same instance when no version applies, a copy otherwise.
        if (!isEnableNameVersion()) {
            return baseData;
        }
        if (!(baseData.getDataEntityType() instanceof BasedataEntityType)) {
            return baseData;
        }
        BasedataEntityType baseDataEntityType = (BasedataEntityType) baseData.getDataEntityType();
        if (!enableNameVersionControl(baseDataEntityType)) {
            return baseData;
        }
        String nameProp = baseDataEntityType.getNameProperty();
        if (StringUtils.isEmpty(nameProp)) {
            return baseData;
        }
        //根据传入的行数据，获取当前单据的日期字段，以便获取这张单据上该日期下基础资料的名称信息
        DynamicObject parentRow = getMainData(row);
        // Only a MainEntityType root carries the version control setting that names the date
        // field.
        if (parentRow == null || !(parentRow.getDataEntityType() instanceof MainEntityType)) {
            return baseData;
        }

        // The date field is whatever field name the main entity's version control holds; null
        // means the bill is not set up for dated names.
        String dateField = getDateField((MainEntityType) parentRow
                .getDataEntityType());
        if (dateField == null) {
            return baseData;
        }
        // Guards against a configured date field that this data package does not carry.
        if (!parentRow.containsProperty(dateField)) {
            return baseData;
        }
        Date date = parentRow.getDate(dateField);
        if (date != null) {
            // Dispatches to the private overload using the basedata's own entity name.
            return getNameVersionData(baseData, baseData.getDataEntityType().getName(), date, nameProp);
        }
        return baseData;
    }

    /**
     * 根据日期获取名称版本数据
     *
     * @param baseData 基础资料数据包
     * @param date     日期
     * @return 返回一个包含有当前日期的名称版本化数据
     */
    public DynamicObject getNameVersionData(DynamicObject baseData, Date date) {
        if (!isEnableNameVersion()) {
            return baseData;
        }
        // Objects that are not basedata have no name property to swap.
        if (!(baseData.getDataEntityType() instanceof BasedataEntityType)) {
            return baseData;
        }
        return getNameVersionData(baseData, (BasedataEntityType) baseData.getDataEntityType(), date);
    }

    /**
     * 用于用户修改日期后，刷新页面动态库。
     *
     * @param billType   单据类型
     * @param dataEntity 数据对象
     * @param model      前端model对象
     */
    @SuppressWarnings("all")
    public void refreshValueOnDateChanged(IDataEntityType billType, DynamicObject dataEntity, IDataModel model) {
        // Only a MainEntityType with a blank version control is skipped; any other type is always
        // walked.
        if (billType instanceof MainEntityType) {
            MainEntityType mainEntityType = (MainEntityType) billType;
            if (StringUtils.isBlank(mainEntityType.getVersionControl())) {
                return;
            }
        }
        //先尝试用批量快速更新
        model.beginInit();
        for (IDataEntityProperty property : billType.getProperties()) {
            refreshValue(property, dataEntity, model, -1, -1);
        }
        model.endInit();
    }

    /**
     * Handles one property: flex values and name-versioned basedata values are pushed to the view,
     * and entries are recursed row by row with rowIndex as the row's position and parentRowIndex
     * as the enclosing row.
     */
    private void refreshValue(IDataEntityProperty property, DynamicObject dataEntity, IDataModel model, int rowIndex, int parentRowIndex) {
        if (dataEntity == null) {
            return;
        }
        // Flex properties are refreshed without any name-version check.
        if (property instanceof FlexProp) {
            //辅助资料
            foreRefreshValue(property, dataEntity, model, rowIndex, parentRowIndex);
        } else if (property instanceof BasedataProp) {
            Object o = dataEntity.get(property);
            // A null or non-DynamicObject value is left alone.
            if (o instanceof DynamicObject) {
                DynamicObject baseData = (DynamicObject) o;
                if (enableNameVersionControl(baseData.getDataEntityType())) {
                    foreRefreshValue(property, dataEntity, model, rowIndex, parentRowIndex);
                }
            }
        } else if (property instanceof MulBasedataProp) {
            // Checked by the target type name, because the value here is a collection rather than
            // a single basedata object.
            if (enableNameVersionControl(((MulBasedataProp) property).getComplexType().getName())) {
                foreRefreshValue(property, dataEntity, model, rowIndex, parentRowIndex);
            }
        } else if (property instanceof EntryProp) {
            if (property instanceof SubEntryProp) {
                //如果存在子分录
                String name = property.getParent().getName();
                // Sub-entry rows are refreshed only under the parent row that is currently
                // selected; e.g. with parent row 2 selected, a call with rowIndex 2 goes on, while
                // calls for rows 0 and 1 return here.
                int currentRowIndex = model.getEntryCurrentRowIndex(name);
                if (currentRowIndex == rowIndex) {
                    //当前页签才更新当前行，避免频繁更新
                } else {
                    return;
                }
            }
            DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection(property);
            if (entrys != null) {
                // row counts from 0 in collection order and becomes the child's rowIndex, while
                // this call's rowIndex becomes the child's parentRowIndex.
                int row = 0;
                for (DynamicObject entry : entrys) {
                    for (IDataEntityProperty entryProperty : ((EntryProp) property).getItemType().getProperties()) {
                        refreshValue(entryProperty, entry, model, row, rowIndex);
                    }
                    row++;
                }
            }
        }
    }

    /**
     * Pushes one field to the view; nothing happens when the field holds null.
     */
    private void foreRefreshValue(IDataEntityProperty property, DynamicObject dataEntity, IDataModel model, int rowIndex, int parentRowIndex) {
        Object data = dataEntity.get(property);
        if (data == null) {
            return;
        }
        //先尝试批量快速更新
        IUpdateView view = model.getService(IUpdateView.class);
        // Without an IUpdateView service the refresh is only logged, and the front end keeps its
        // old value.
        if (view != null) {
            view.updateView(property, dataEntity, rowIndex, parentRowIndex);
        } else {
            logger.warn("无法获取IUpdateView接口，刷新内容前端接收不到。");
        }
    }

    /**
     * 根据日期获取名称版本数据
     *
     * @param baseData           基础资料数据包
     * @param basedataEntityType 基础资料类型，可以通过IDataEntityType类获取，从而提升速度
     * @param date               日期
     * @return 返回一个包含有当前日期的名称版本化数据
     */
    public DynamicObject getNameVersionData(DynamicObject baseData, BasedataEntityType basedataEntityType, Date date) {
        if (!isEnableNameVersion()) {
            return baseData;
        }
        // baseData comes back unchanged when the type has no name property or no date is given.
        String nameProp = basedataEntityType.getNameProperty();
        if (StringUtils.isEmpty(nameProp)) {
            return baseData;
        }
        if (date == null) {
            return baseData;
        }
        return getNameVersionData(baseData, basedataEntityType.getName(), date, nameProp);
    }

    /**
     * 获取一个基础资料复本。
     */
    private DynamicObject getNameVersionData(DynamicObject baseData, String entityName, Date date, String nameProp) {
        // newData stays null until some name actually changes, so the top object is cloned lazily
        // and at most once.
        DynamicObject newData = null;
        if (baseData.containsProperty(nameProp)) {
            // getNameByDate returns null when the entity is not versioned, no cached record
            // exists, or no enabled entry covers the date; the object is then left as is.
            NameVersionEntry nameVersionEntry = getNameByDate(entityName, getPkValue(baseData), date);
            if (nameVersionEntry != null) {
                newData = quickClone(baseData);
                // getLocaleValue supplies the entry name's locale value, which is written into the
                // clone's name property.
                newData.set(nameProp, nameVersionEntry.getName().getLocaleValue());
            }
        }
        // Only the direct basedata properties of this object are checked; references nested deeper
        // are not visited.
        DataEntityPropertyCollection properties = baseData.getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : properties) {
            if (property instanceof BasedataProp) {
                DynamicObject subData = (DynamicObject) property.getValueFast(baseData);
                if (subData == null)
                    continue;
                // Sub-objects whose type is not a basedata type have no name property to replace.
                if (!(subData.getDynamicObjectType() instanceof BasedataEntityType))
                    continue;
                //获取子基础资料多版本数据后，赋值到property上
                BasedataEntityType subBaseDataType = (BasedataEntityType) subData.getDataEntityType();
                String subNameProp = subBaseDataType.getNameProperty();
                if (StringUtils.isNotBlank(subNameProp)) {
                    if (subData.containsProperty(subNameProp)) {
                        NameVersionEntry nameVersionEntry = getNameByDate(subData.getDataEntityType().getName(), getPkValue(subData), date);
                        if (nameVersionEntry != null) {
                            DynamicObject newSubData = quickClone(subData);
                            newSubData.set(subNameProp, nameVersionEntry.getName().getLocaleValue());
                            // The parent is cloned here if its own name did not change, so the new
                            // sub-object is set on the clone and never on the caller's object.
                            if (newData == null) {
                                newData = quickClone(baseData);
                            }
                            property.setValue(newData, newSubData);
                        }
                    }
                }
            }
        }
        // E.g. no entry found for the record or any basedata field returns the caller's object;
        // one matching sub-field returns a parent clone holding a cloned sub-object.
        return newData == null ? baseData : newData;
    }

    /**
     * Falls back to the "id" property when the package has no primary key value; a result of null
     * is treated as not found by pkEqual.
     */
    private Object getPkValue(DynamicObject baseData) {
        Object pk = baseData.getPkValue();
        if (pk == null && baseData.containsProperty("id")) {
            pk = baseData.get("id");
        }
        return pk;
    }


    /**
     * 浅拷贝多版本名称使用
     */
    private DynamicObject quickClone(DynamicObject oldData) {
        // New object of the same type, with a member clone of the old storage.
        DynamicObject newData = new DynamicObject(oldData.getDynamicObjectType());
        newData.setDataStorage(oldData.getDataStorage().memberClone());
        //多语
        DynamicCollectionProperty localeProperty = oldData.getDynamicObjectType().getLocaleProperty();
        if (localeProperty != null) {
            LocaleDynamicObjectCollection col = (LocaleDynamicObjectCollection) localeProperty.getValueFast(oldData);
            LocaleDynamicObjectCollection newLocaleCollection = null;
            // The row type comes from the collection when it has one, otherwise from the property
            // if it is a DynamicLocaleProperty; if neither applies, the clone keeps the locale
            // value as memberClone left it.
            if (col.getDynamicObjectType() != null) {
                newLocaleCollection = new LocaleDynamicObjectCollection(col.getDynamicObjectType(), null);
            } else {
                if (localeProperty instanceof DynamicLocaleProperty) {
                    newLocaleCollection = new LocaleDynamicObjectCollection(localeProperty.getDynamicCollectionItemPropertyType(), null);
                }
            }
            if (newLocaleCollection != null) {
                for (DynamicObject dynamicObject : col) {
                    DynamicObject object = (DynamicObject) dynamicObject.getDynamicObjectType().createInstance();
                    object.setDataStorage(dynamicObject.getDataStorage().memberClone());
                    newLocaleCollection.add(object);
                }
                localeProperty.setValue(newData, newLocaleCollection);
            }
        }
        return newData;
    }

    /**
     * 根据名称查找获取NameVersionEntry数组，DB每次查询都会做缓存，可重复调用不用担心数据库性能问题
     *
     * @param baseEntityName  实体名称
     * @param compareTypeEnum 枚举匹配
     * @param nameValue       data value
     * @return NameVersionEntry[]
     */
    public NameVersionEntry[] getAllContainName(String baseEntityName, CompareTypeEnum compareTypeEnum, String nameValue) {
        // Returns null rather than an empty array for entities without name versioning; otherwise
        // enabled entries of every date range whose name passes isFilter.
        if (!enableNameVersionControl(baseEntityName)) {
            return null;
        }
        return getNameVersionEntries(baseEntityName, nameVersionEntry -> isFilter(nameVersionEntry, compareTypeEnum, nameValue));
    }

    /**
     * 在有的情况下，名称需要匹配当前版本的ID，需要做一次换算。
     *
     * @param date       当前日期
     */
    public void convertBDFilter(BasedataEntityType entityType, QFilter[] filters, Date date) {
        // Filters are changed in place; nothing happens without a date or when the type has no
        // name property.
        if (date == null) return;
        String nameProperty = entityType.getNameProperty();
        if (StringUtils.isNotBlank(nameProperty)) {
            for (QFilter filter : filters) {
                // Only filters on the name property are touched; property names compare ignoring
                // case.
                if (filter.getProperty().equalsIgnoreCase(nameProperty)) {
                    if (filter.getCP().equalsIgnoreCase("=")) {
                        // For "=" the filter becomes id equal to the first matching entry's id;
                        // further matches are ignored, and with no match the name filter stays as
                        // it was.
                        NameVersionEntry[] nameVersionData = getContainNameByDate(entityType.getName(), date, CompareTypeEnum.EQUAL, filter.getValue().toString());
                        if (nameVersionData != null && nameVersionData.length > 0) {
                            filter.__setProperty("id");
                            filter.__setValue(nameVersionData[0].getId());
                        }
                    } else if (filter.getCP().equals("in")) {
                        Object value = filter.getValue();
                        Object[] inValue;
                        if (value instanceof Object[]) {
                            inValue = (Object[]) value;
                        } else if (value instanceof List) {
                            inValue = ((List) value).toArray();
                        } else {
                            inValue = new Object[]{value};
                        }
                        // Each value that matches adds an OR id clause; e.g. name in (A, B) with
                        // only A matching an entry whose id is 100 becomes name in (A, B) or id =
                        // 100.
                        for (Object o : inValue) {
                            NameVersionEntry[] nameVersionData = getContainNameByDate(entityType.getName(), date, CompareTypeEnum.EQUAL, o.toString());
                            if (nameVersionData != null && nameVersionData.length > 0) {
                                filter.or("id", "=", nameVersionData[0].getId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据日期名称查找获取NameVersionEntry，DB每次查询都会做缓存，可重复调用不用担心数据库性能问题
     *
     * @param baseEntityName  实体名称
     * @param date            日期
     * @param compareTypeEnum 枚举匹配
     * @param nameValue       data value
     * @return NameVersionEntry[]
     */
    public NameVersionEntry[] getContainNameByDate(String baseEntityName, Date date, CompareTypeEnum compareTypeEnum, String nameValue) {
        // null for non-versioned entities or a null date; an empty array when nothing matches.
        if (!enableNameVersionControl(baseEntityName)) {
            return null;
        }
        if (date == null) {
            return null;
        }
        // Both ends are inclusive at day level and a null end date leaves the range open; e.g. an
        // entry whose end day equals the query day still matches at any time of that day.
        return getNameVersionEntries(baseEntityName, nameVersionEntry -> {
            if (compareDate(nameVersionEntry.getStartDate(), date) <= 0) {
                if (nameVersionEntry.getEndDate() == null || compareDate(nameVersionEntry.getEndDate(), date) >= 0) {
                    return isFilter(nameVersionEntry, compareTypeEnum, nameValue);
                }
            }
            return false;
        });

    }

    /**
     * Builds or reuses the cached id list, reads the cached NameVersion objects for all those ids,
     * and keeps the entries whose enable flag is "1" and that the filter accepts.
     */
    private NameVersionEntry[] getNameVersionEntries(String baseEntityName, Function<NameVersionEntry, Boolean> filterFunc) {
        Object[] cachePks = initAllCache(baseEntityName);
        if (cachePks != null) {
            //取出缓存，模拟查询出所有名称对比当前日期相同的数据
            IDataEntityType type = getDataEntityType(baseEntityName);
            // null here, as when the id list cannot be built, means the entity has no version
            // type.
            if (type == null) {
                return null;
            }
            DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(type);
            Map<Object, Object> mapCacheData = dataEntityCacheManager.get(cachePks);
            List<NameVersionEntry> list = new ArrayList<>();
            for (Map.Entry<Object, Object> keyValue : mapCacheData.entrySet()) {
                NameVersion nameVersion = (NameVersion) keyValue.getValue();
                for (NameVersionEntry nameVersionEntry : nameVersion.getEntryList()) {
                    if ("1".equals(nameVersionEntry.getEnable()) && filterFunc.apply(nameVersionEntry)) {
                        list.add(nameVersionEntry);
                    }
                }
            }
            return list.toArray(new NameVersionEntry[0]);
        }
        return null;
    }

    /**
     * Turns a missing name or locale value into an empty string so the comparisons below never see
     * null.
     */
    private String getLocalValue(LocaleString s) {
        if (s == null) return "";
        String localeValue = s.getLocaleValue();
        if (localeValue == null) return "";
        return localeValue;
    }

    /**
     * Compares the entry's locale name with nameValue ignoring case; only one leading or trailing
     * % is stripped as a wildcard, and no other pattern syntax is handled.
     */
    private boolean isFilter(NameVersionEntry nameVersionEntry, CompareTypeEnum compareTypeEnum, String nameValue) {
        switch (compareTypeEnum) {
            case EQUAL:
                return getLocalValue(nameVersionEntry.getName()).equalsIgnoreCase(nameValue);
            // E.g. "%abc" matches names ending with "abc".
            case RIGHTLIKE: {
                if (nameValue.startsWith("%")) {
                    nameValue = nameValue.substring(1);
                }
                return getLocalValue(nameVersionEntry.getName()).toLowerCase().endsWith(nameValue.toLowerCase());
            }
            // E.g. "abc%" matches names starting with "abc".
            case LEFTLIKE: {
                if (nameValue.endsWith("%")) {
                    nameValue = nameValue.substring(0, nameValue.length() - 1);
                }
                return getLocalValue(nameVersionEntry.getName()).toLowerCase().startsWith(nameValue.toLowerCase());
            }
            // E.g. "%ab%" matches names containing "ab".
            case LIKE: {
                if (nameValue.startsWith("%")) {
                    nameValue = nameValue.substring(1);
                }
                if (nameValue.endsWith("%")) {
                    nameValue = nameValue.substring(0, nameValue.length() - 1);
                }
                return getLocalValue(nameVersionEntry.getName()).toLowerCase().contains(nameValue.toLowerCase());
            }
            case NOTEQUAL: {
                return !getLocalValue(nameVersionEntry.getName()).equalsIgnoreCase(nameValue);
            }
            // Negation of LIKE after the same wildcard stripping.
            case NOTLIKE: {
                if (nameValue.startsWith("%")) {
                    nameValue = nameValue.substring(1);
                }
                if (nameValue.endsWith("%")) {
                    nameValue = nameValue.substring(0, nameValue.length() - 1);
                }
                return !getLocalValue(nameVersionEntry.getName()).toLowerCase().contains(nameValue.toLowerCase());
            }
            // Brackets are stripped and the rest split on commas without trimming, and it matches
            // when the name contains any part as a substring; e.g. "[ab, cd]" tests "ab" and " cd"
            // with its leading space.
            case IN: {
                if (nameValue.startsWith("[")) {
                    nameValue = nameValue.substring(1);
                }
                if (nameValue.endsWith("]")) {
                    nameValue = nameValue.substring(0, nameValue.length() - 1);
                }
                String[] split = nameValue.split(",");
                for (String s : split) {
                    boolean ret = getLocalValue(nameVersionEntry.getName()).toLowerCase().contains(s.toLowerCase());
                    if (ret) {
                        return ret;
                    }
                }
                return false;
            }
        }
        // Compare types not listed above never match.
        return false;
    }

    /**
     * Returns the first enabled entry in list order whose day range holds date, so with
     * overlapping ranges the earlier entry wins; null when the entity is not versioned, date is
     * null, or no record or entry qualifies.
     */
    public NameVersionEntry getNameByDate(String baseEntityName, Object pk, Date date) {
        if (!enableNameVersionControl(baseEntityName)) {
            return null;
        }
        if (date == null) {
            return null;
        }
        NameVersion nameVersion = getNameVersionFromCache(baseEntityName, pk);
        if (nameVersion == null || nameVersion.getEntryList() == null || nameVersion.getEntryList().isEmpty()) {
            return null;
        }
        for (NameVersionEntry nameVersionEntry : nameVersion.getEntryList()) {
            if ("1".equals(nameVersionEntry.getEnable())) {
                if (compareDate(nameVersionEntry.getStartDate(), date) <= 0) {
                    if (nameVersionEntry.getEndDate() == null || compareDate(nameVersionEntry.getEndDate(), date) >= 0) {
                        return nameVersionEntry;
                    }
                }
            }
        }
        return null;
    }

    private int compareDate(Date date1, Date date2) {
        // Truncates both values to the day before comparing, so two times on the same day count as
        // equal; the sign follows compareTo.
        return DateUtils.truncatedCompareTo(date1, date2, Calendar.DATE);
    }

    /**
     * True when the global switch is on and either an XML config item exists for the name or the
     * metadata marks the basedata type as name-versioned.
     */
    public boolean enableNameVersionControl(final String entityName) {
        if (!isEnableNameVersion()) {
            return false;
        }
        boolean ret = nameVersionConfig != null && nameVersionConfig.getItems(entityName) != null;
        if (!ret) {
            // A failed metadata lookup is swallowed, and the result stays false.
            try {
                MainEntityType dataEntityType = getBaseDataEntityTypeFast(entityName);
                if (dataEntityType instanceof BasedataEntityType) {
                    if (((BasedataEntityType) dataEntityType).isEnableNameVersion()) {
                        return true;
                    }
                }
            } catch (Exception ex) {

            }
        }
        return ret;
    }

    /**
     * Same rule as the String overload, but it uses the given type directly and does no metadata
     * lookup.
     */
    private boolean enableNameVersionControl(IDataEntityType dataEntityType) {
        if (!isEnableNameVersion()) {
            return false;
        }
        boolean ret = nameVersionConfig != null && nameVersionConfig.getItems(dataEntityType.getName()) != null;
        if (!ret) {
            if (dataEntityType instanceof BasedataEntityType) {
                if (((BasedataEntityType) dataEntityType).isEnableNameVersion()) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * Climbs from an entry or sub-entry row through its parents to the first MainEntityType
     * object; null when the chain reaches a null or non-DynamicObject parent first.
     */
    private DynamicObject getMainData(DynamicObject row) {
        while (row != null) {
            if (row.getDataEntityType() instanceof MainEntityType) {
                return row;
            }

            if (row.getParent() instanceof DynamicObject) {
                row = (DynamicObject) row.getParent();
            } else
                break;
        }
        return null;
    }

    private String getDateField(MainEntityType entityType) {
        return entityType.getVersionControl();
    }

    private MainEntityType getBaseDataEntityTypeFast(String entityName) {
        // Keeps the metadata lookup in ThreadCache under "nv.bdt." plus the entity name, so
        // repeated checks reuse it; the cast expects a MainEntityType.
        return (MainEntityType) ThreadCache.get("nv.bdt." + entityName, () -> {
            return (MainEntityType) EntityMetadataCache
                    .getDataEntityType(entityName);
        });
    }

    /**
     * An XML config item wins and names a class registered with the ORM; otherwise a dynamic type
     * named "NameVersion" is built for name-versioned basedata; null in every other case.
     */
    protected IDataEntityType getDataEntityType(final String entityName) {
        NameVersionConfigItem item = nameVersionConfig.getItems(entityName);
        if (item != null) {
            return OrmUtils.getDataEntityType(TypesContainer.getOrRegister(item.getClassName()));
        }

        MainEntityType dataEntityType = getBaseDataEntityTypeFast(entityName);
        if (dataEntityType instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) dataEntityType;
            if (basedataEntityType.isEnableNameVersion()) {
                // The callback copies route key and alias from the basedata type and takes the
                // entry alias from its "name$version" entry, so the generated type reads that
                // basedata's own tables; it returns false when that entry is absent.
                return NameVersionEntityType.getDataEntityType(dataEntityType, "NameVersion", NameVersion.class, o -> {
                    o.setDBRouteKey(basedataEntityType.getDBRouteKey())
                            .setAlias(basedataEntityType.getAlias());
                    EntryProp name$version = (EntryProp) basedataEntityType.getProperties().get("name$version");
                    if (name$version == null)
                        return false;
                    ICollectionProperty entryList = getEntryProperty(o.getType());
                    DataEntityType entryType = new NameVersionEntityType(NameVersionEntry.class)
                            .setAlias(name$version.getItemType().getAlias()).getType();
                    o.setItemType(entryList, entryType);
                    return true;
                });
            }
        }
        return null;
    }

    /**
     * Both kinds of version type are expected to expose their entry list under "EntryList".
     */
    protected ICollectionProperty getEntryProperty(IDataEntityType type) {
        return (ICollectionProperty) type.getProperties().get("EntryList");
    }


    // region 统一获取缓存
    private Object[] initAllCache(String entityName) {
        // Returns the ids of every record with name versions, building the cache on the first call
        // per entity; null when the entity has no version type.
        IDataEntityType type = getDataEntityType(entityName);
        if (type != null) {
            DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(type);
            // This fixed filter serves as the cache key for the id list.
            QFilter[] filters = new QFilter[]{new QFilter("nh$id", "is not null", "")};
            Object[] cachePks = dataEntityCacheManager.getCachePks(filters);
            if (cachePks == null) {
                //动态库加载
                //根据主表类型获取辅表
                String entryTableName = getEntryProperty(type).getItemType().getAlias();
                // Only ids that have an entry with both dates set are loaded.
                List<Object> idList = getAllId(DBRoute.of(type.getDBRouteKey()), entryTableName);
                Object[] data = loadFromDB(type,idList,entryTableName + "_L");
                // Stores the loaded objects, then the id list under the filter key, so later calls
                // skip the database.
                dataEntityCacheManager.put(data);
                cachePks = idList.toArray();
                dataEntityCacheManager.putCachePks(filters, cachePks);
            }
            return cachePks;
        }
        return null;
    }
    //endregion

    private NameVersion getNameVersionFromCache(String entityName, Object pk) {
        // Returns null when pk is not among the cached ids, when the cache has no object for it,
        // or when anything throws (the error is logged).
        try {
            Object[] pks = initAllCache(entityName);
            if (pks != null) {
                //开始从所有值里找
                boolean found = false;
                // Linear scan with pkEqual, so a Long 5 and a String "5" count as the same id.
                for (Object o : pks) {
                    if (pkEqual(o, pk)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return null;
                }
                IDataEntityType type = getDataEntityType(entityName);
                DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(type);
                // The cache is then read with pk exactly as passed in.
                Map<Object, Object> cacheMapData = dataEntityCacheManager.get(new Object[]{pk});
                Object o = cacheMapData.get(pk);
                if (o != null) {
                    return (NameVersion) o;
                }
                return null;
            }
            return null;
        } catch (Exception ex) {
            logger.error("名称版本化初始化缓存错误。", ex);
        }
        return null;
    }

    private boolean pkEqual(Object a, Object b) {
        // Equal by equals or by string form; a null b never matches, while a always comes from the
        // cached id list.
        if (b == null) return false;
        if (a.equals(b)) {
            return true;
        }
        return a.toString().equals(b.toString());
    }


    /**
     * Reads the NameVersion objects for the ids, then sets each entry's name to the LocaleString
     * built from the locale and entry tables; entries without a name row keep what the read gave.
     */
    private Object[] loadFromDB(IDataEntityType type, List<Object> notFindFromCachePkArray, String entryLTableName) {
        IDataManager dataManager = getDataManager(type);
        //loadDBData
        Object[] nameVersions = (Object[]) dataManager.read(notFindFromCachePkArray);

        //loadLocaleValue
        List<Object> entryIds = new ArrayList<>();
        for (Object o : nameVersions) {
            NameVersion nameVersion = (NameVersion) o;
            for (NameVersionEntry nameVersionEntry : nameVersion.getEntryList()) {
                entryIds.add(nameVersionEntry.getEntryId());
            }
        }
        //加载名称字段数据
        ICollectionProperty entryProp = getEntryProperty(type);
        // Column alias of the entry's "Name" property, substituted into the SQL.
        String nameField = ((IDataEntityProperty) entryProp.getItemType().getProperties().get("Name")).getAlias();
        Map<Object, LocaleString> nameMap = getNameFromEntryLocaleTable(DBRoute.of(type.getDBRouteKey())
                , entryIds.toArray(), nameField,entryLTableName,entryProp.getItemType().getAlias());
        for (Object o : nameVersions) {
            NameVersion nameVersion = (NameVersion) o;
            for (NameVersionEntry nameVersionEntry : nameVersion.getEntryList()) {
                LocaleString value = nameMap.get(nameVersionEntry.getEntryId());
                if (value != null) {
                    nameVersionEntry.setName(value);
                }
            }
        }
        return nameVersions;
    }

    protected List<Object> getAllId(DBRoute dbRoute, String entryTable) {
        List<Object> list = new ArrayList<>();
        // FID is read as a long, so every id in the list is a Long.
        return DB.query(dbRoute, String.format(SQL_SELECTENTYRID,entryTable),rs -> {
            while (rs.next()) {
                Object entryId = rs.getLong("FID");
                list.add(entryId);
            }
            return list;
        });
    }

    protected Map<Object, LocaleString> getNameFromEntryLocaleTable(DBRoute route, Object[] entryIds
            , String nameField, String entryLTableName, String entryTable) {
        // For an empty id list no query runs and an empty map is returned.
        if (entryIds.length > 0) {
            String sql = String.format(SQL_SELECTNAME, nameField, entryLTableName);
            SqlBuilder builder = new SqlBuilder().append(sql)
                    .appendIn("WHERE FENTRYID ", entryIds);
            Map<Object, LocaleString> nameMap = new HashMap<>();
            // One LocaleString per entry id, holding one item per locale row found.
            DB.query(route, builder, rs -> {
                while (rs.next()) {
                    Object entryId = rs.getLong("FENTRYID");
                    LocaleString name = nameMap.get(entryId);
                    if (name == null) {
                        name = new LocaleString();
                        nameMap.put(entryId, name);
                    }
                    name.setItem(rs.getString("FLOCALEID"), rs.getString("FNAME"));
                }
                return nameMap;
            });
            // Entry ids absent from the locale table still get a LocaleString from this second
            // query.
            String sqlGL =String.format(SQL_SELECTNAME_GL, nameField, entryTable);
            builder=new SqlBuilder().append(sqlGL)
                    .appendIn("WHERE FENTRYID ", entryIds);
            DB.query(route, builder, rs -> {
                while (rs.next()) {
                    Object entryId = rs.getLong("FENTRYID");
                    LocaleString name = nameMap.get(entryId);
                    if (name == null) {
                        name = new LocaleString();
                        nameMap.put(entryId, name);
                    }
                    // The global-table name only fills the "zh_CN" slot, and only when the locale
                    // table gave no value for that key, so a localized row always wins over the
                    // main-table column.
                    if (name.getItem("zh_CN") == null) {
                        name.setItem("zh_CN", rs.getString("FNAME"));
                    }
                }
                return nameMap;
            });
            return nameMap;
        }
        return new HashMap<>();
    }

    /**
     * Overridable hook giving loadFromDB the ORM data manager for the version type.
     */
    protected IDataManager getDataManager(IDataEntityType type) {
        return DataManagerUtils.getDataManager(type);
    }
}
