/*
 * Looks up countries, administrative-division levels and administrative divisions through ORM
 * queries and turns them into id/name maps for selection lists, ordering names by toneless pinyin
 * when the current language is simplified or traditional Chinese. Single divisions are read along
 * a cache path: the filter is first resolved to primary keys through DataEntityCacheManager, and
 * the objects then come from the entity cache or the data manager. When no keys are cached, a
 * reader class loaded by name is tried, and after that a plain ORM query. Each division's country
 * id is also kept in the distributed cache under a prefixed key, so getAdminDivisionInfo can find
 * the country when the division's country reference is not loaded. Full names are rewritten to the
 * underscore separator before they are split or queried.
 */
package kd.bos.entity.datamodel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityCacheType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.CachedLoadReferenceObjectManager;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.datamanager.LoadReferenceObjectManager;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

@SdkPublic
public class ORMUtil {

    private static final String ID_AND_NAME = "id,name";
    private static final String COUNTRY = "country";
    private static final String GROUP_TITLE = "groupTitle";
    private static final String ITEMS = "items";
    private static final String BOS_ENTITY_CORE = "bos-entity-core";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static Log logger = LogFactory.getLog(ORMUtil.class);
    private static final String DATA_FIELD_ENABLE = "enable";
    private static final String YES = "1";
    private static final String ENTITY_NAME_ADMIN_DIVISION = "bd_admindivision";
    private static final String ENTITY_NAME_ADMIN_DIVISION_LEVEL = "bd_admindivisionlevel";
    private static final String ENTITY_NAME_COUNTRY = "bd_country";
    /**
     * A full name may use the underscore or the dot as separator, and input may use the slash.
     * Methods rewrite these to the underscore before splitting or querying, and build display
     * names with the slash.
     */
    private static final char FULL_NAME_SEPARATOR_OLD = '_';
    private static final char FULL_NAME_SEPARATOR_SPL = '/';
    private static final char FULL_NAME_SEPARATOR_CURR = ".".charAt(0);
    private static final String DEFAULT_ORDER = "name asc";
    private static final String ID = "id";
    private static final String FULLNAME = "fullname";

    /**
     * The property subset used by the String-based loadFromCache. When keys come from the cache
     * manager, the returned objects carry only these properties, so a caller that needs another
     * property must add it here.
     */
    private static final String[] SELECTED_PROPERTIES =
            {"number", "name", "parent", "basedatafield", "fullspell", "simplespell", "description",
                    "citynumber", "iscity", "areacode", "longnumber", "fullname", "isleaf", "enable",
                    "country", "level", "issystem", "createtime", "modifytime"};

    /**
     * Shared distributed cache that maps each division id, under ADMIN_DIVISION_CACHE_PREFIX, to
     * the id of its country stored as a string.
     */
    private static final DistributeSessionlessCache REDIS_CACHE = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache();
    private static final String ADMIN_DIVISION_CACHE_PREFIX = "bos:bd_admindivision:";

    /**
     * Returns enabled countries in the query's name order; getIdNameMapping then re-sorts them by
     * pinyin under Chinese languages.
     */
    public static List<Map<String, String>> getCountrys() {
        ORM orm = ORM.create();
        QFilter filter = new QFilter(DATA_FIELD_ENABLE, "=", YES);
        List<DynamicObject> dynamicObjects = orm.query(ENTITY_NAME_COUNTRY, ID_AND_NAME,
                filter.toArray(),
                DEFAULT_ORDER);
        return getIdNameMapping(dynamicObjects);
    }

    /**
     * 获取国家下的行政区划级别列表
     */
    public static List<Map<String, String>> getAdmindivisionLevelsByCountryId(String countryId) {
        // A non-numeric countryId or a failed query is logged and yields an empty list. Levels
        // keep the query's ascending level order because pinyin sorting is turned off below.
        List<Map<String, String>> result = new ArrayList<>(10);
        try {
            ORM orm = ORM.create();
            QFilter filter = new QFilter(COUNTRY, "=", Long.parseLong(countryId));
            filter.and(DATA_FIELD_ENABLE, "=", YES);
            List<DynamicObject> dynamicObjects =
                    orm.query(ENTITY_NAME_ADMIN_DIVISION_LEVEL, ID_AND_NAME, filter.toArray(),
                            "level asc");
            result = getIdNameMapping(dynamicObjects, false);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return result;

    }

    /**
     * Copies the id and name of each object into a two-entry map as strings, so every object must
     * have a non-null id and name. Pinyin sorting happens only when needSort is set and the
     * current language is zh_CN or zh_TW; otherwise the input order is kept.
     */
    private static List<Map<String, String>> getIdNameMapping(List<DynamicObject> dynamicObjects, boolean needSort) {
        List<Map<String, String>> result = new ArrayList<>(dynamicObjects.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            Map<String, String> map = new HashMap<>(2);
            map.put(ID, dynamicObject.get(ID).toString());
            map.put(NAME, dynamicObject.get(NAME).toString());
            result.add(map);
        }
        if ((Lang.zh_TW == Lang.get() || Lang.zh_CN == Lang.get()) && needSort) {
            result = getChineseOrderList(result);
        }
        return result;
    }

    private static List<Map<String, String>> getIdNameMapping(List<DynamicObject> dynamicObjects) {
        return getIdNameMapping(dynamicObjects, true);
    }

    /**
     * 获取根据汉语名称排序的汉语列表,输入的Map的Key须有“name”字段
     */
    private static List<Map<String, String>> getChineseOrderList(List<Map<String, String>> chineseList) {
        // Sorts into a new list by the toneless pinyin of each name, so a name reading beijing
        // sorts before one reading shanghai. The stream sort is stable, so names with equal pinyin
        // keep their input order.
        return chineseList.stream()
                .sorted(Comparator.comparing(chinese -> toPinyin(chinese.get(NAME))))
                .collect(Collectors.toList());
    }

    /**
     * 将中文转换为不带声调的拼音
     *
     * @param chinese 中文
     */
    public static String toPinyin(String chinese) {
        // Builds the result one char at a time. A char with pinyin readings adds one reading, with
        // the tone dropped and ü written as v; any other char is added unchanged, so "A1" stays
        // "A1". The loop is inside the try, so a null argument or any conversion error is logged
        // and the text built so far is returned, which is "" for null.
        StringBuilder result = new StringBuilder();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            for (int i = 0; i < chinese.length(); i++) {
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(i), defaultFormat);
                String pin = "";
                if (pinyins != null && pinyins.length > 0) {
                    // For a char with several readings the first reading is used. The exception is
                    // when the whole string contains the localized text loaded under key ORMUtil_0
                    // and at least two readings exist; then the second reading is taken.
                    if (chinese.contains(ResManager.loadKDString("重庆", "ORMUtil_0", "bos-entity-metadata", new Object[0]))
                            && pinyins.length > 1) {
                        pin = pinyins[1];
                    } else {
                        pin = pinyins[0];
                    }
                } else {
                    // Latin letters, digits and spaces have no pinyin readings, so they pass
                    // through as they are.
                    pin = String.valueOf(chinese.charAt(i));
                }
                result.append(pin);
            }
        } catch (Exception e) {
            logger.error(String.format("转换拼音错误,%s", e.getMessage()), e);
        }
        return result.toString();
    }

    /**
     * 获得指定国家下的一级行政区划（省/州/直辖市）列表
     *
     * @param countryId 国家Id
     */
    public static List<Map<String, Object>> getProvincesByCountryId(String countryId) {
        // Groups the country's enabled level-1 divisions into the buckets A-G, H-K, L-S, T-Z and #
        // by the first letter of the name, using its pinyin under Chinese languages. Empty buckets
        // are dropped and each remaining bucket is sorted by the pinyin of the name. Each returned
        // group is a map with groupTitle and items keys.
        final String groupTitle = GROUP_TITLE;
        final String itemsStr = ITEMS;
        List<Map<String, Object>> provinces = new ArrayList<>(4);

        // Any exception, including a non-numeric countryId, is logged and the groups built so far
        // are returned. That list is empty if the failure comes before grouping finishes.
        try {
            ORM orm = ORM.create();
            QFilter filter = new QFilter(COUNTRY, "=", Long.parseLong(countryId));
            filter.and(DATA_FIELD_ENABLE, "=", YES);
            QFilter levelFilter = new QFilter("level", "=", 1);
            QFilter[] filters = new QFilter[]{filter, levelFilter};
            DynamicObjectCollection dynamicObjects =
                    orm.query(ENTITY_NAME_ADMIN_DIVISION, "id,name,simplespell", filters,
                            DEFAULT_ORDER);
            if (dynamicObjects == null || dynamicObjects.size() == 0) {
                // Collections.EMPTY_LIST is immutable, so callers must not add to the result in
                // this case.
                return Collections.EMPTY_LIST;
            }
            List<Map<String, String>> provinces1 = new ArrayList<>(10);
            List<Map<String, String>> provinces2 = new ArrayList<>(10);
            List<Map<String, String>> provinces3 = new ArrayList<>(10);
            List<Map<String, String>> provinces4 = new ArrayList<>(10);
            List<Map<String, String>> provinces5 = new ArrayList<>(10);

            for (DynamicObject dynamicObject : dynamicObjects) {
                Map<String, String> map = new HashMap<>(2);
                map.put(ID, dynamicObject.get(ID).toString());
                map.put(NAME, dynamicObject.get(NAME).toString());
                String groupField = dynamicObject.get(NAME).toString();
                if (Lang.zh_CN == Lang.get() || Lang.zh_TW == Lang.get()) {
                    groupField = toPinyin(groupField);
                }
                // A name whose conversion yields an empty string is left out of every group.
                if (StringUtils.isEmpty(groupField)) {
                    continue;
                }
                // Buckets by the code of the first upper-cased char: 65-71 is A-G, 72-75 is H-K,
                // 76-83 is L-S and 84-90 is T-Z; anything else, such as a digit, goes to #. For
                // example beijing gives 'B' = 66, bucket A-G, and shanghai gives 'S' = 83, bucket
                // L-S.
                int i = groupField.toUpperCase().charAt(0);
                if (StringUtils.isNotEmpty(groupField)) {
                    if (i >= 65 && i <= 71) {
                        provinces1.add(map);
                    } else if (i >= 72 && i <= 75) {
                        provinces2.add(map);
                    } else if (i >= 76 && i <= 83) {
                        provinces3.add(map);
                    } else if (i >= 84 && i <= 90) {
                        provinces4.add(map);
                    } else {
                        provinces5.add(map);
                    }
                }
            }
            // Groups are appended in fixed alphabetical order, with # last, and the filter below
            // keeps that order.
            Map<String, Object> map1 = new HashMap<>(2);
            map1.put(groupTitle, "A-G");
            map1.put(itemsStr, provinces1);
            provinces.add(map1);

            Map<String, Object> map2 = new HashMap<>(2);
            map2.put(groupTitle, "H-K");
            map2.put(itemsStr, provinces2);
            provinces.add(map2);

            Map<String, Object> map3 = new HashMap<>(2);
            map3.put(groupTitle, "L-S");
            map3.put(itemsStr, provinces3);
            provinces.add(map3);

            Map<String, Object> map4 = new HashMap<>(2);
            map4.put(groupTitle, "T-Z");
            map4.put(itemsStr, provinces4);
            provinces.add(map4);

            Map<String, Object> map5 = new HashMap<>(2);
            map5.put(groupTitle, "#");
            map5.put(itemsStr, provinces5);
            provinces.add(map5);

            // Removes groups with no items, so the caller receives only letters that have entries.
            provinces = provinces.stream().filter(provinceGroupMap -> ((List) provinceGroupMap.get(itemsStr)).size() > 0).collect(Collectors.toList());

            // Re-sorts each bucket by pinyin in every language; non-Chinese names pass through
            // toPinyin unchanged, so they compare by their own text. The sorted list replaces the
            // items entry in the group's mutable map.
            provinces.forEach(provinceGroupMap -> {
                List<Map<String, String>> orderByNamePinyinList = ((List<Map<String, String>>) provinceGroupMap.get(itemsStr)).stream()
                        .sorted(Comparator.comparing(provinceMap -> toPinyin(provinceMap.get(NAME))))
                        .collect(Collectors.toList());
                provinceGroupMap.put(itemsStr, orderByNamePinyinList);
            });

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return provinces;
    }

    /**
     * 获得指定国家下的一级行政区划（省/州/直辖市）列表,供代码中进行调用
     */
    public static List<Map<String, String>> getProvincesByCountryIdForMobile(String countryId) {
        // Unlike getProvincesByCountryId, the id is parsed through idFormStringToLong, so an empty
        // or non-numeric id becomes -1 and the query runs with that value instead of throwing. The
        // result is a flat list of id/name maps, sorted by pinyin under Chinese languages.
        ORM orm = ORM.create();
        QFilter filter = new QFilter(COUNTRY, "=", idFormStringToLong(countryId));
        filter.and(DATA_FIELD_ENABLE, "=", YES);
        filter.and("level", "=", 1);
        DynamicObjectCollection dynamicObjects =
                orm.query(ENTITY_NAME_ADMIN_DIVISION, ID_AND_NAME, filter.toArray(),
                        DEFAULT_ORDER);
        if (dynamicObjects.size() == 0) {
            return Collections.emptyList();
        }
        return getIdNameMapping(dynamicObjects);
    }

    /**
     * 获得指定上级行政区划下的行政区划列表
     */
    public static List<Map<String, String>> getAdminDivisionsByParentId(String parentId) {
        // Returns the enabled children of the given division. A non-numeric parentId throws
        // NumberFormatException to the caller, because this method has no catch.
        ORM orm = ORM.create();
        QFilter filter = new QFilter("parent", "=", Long.parseLong(parentId));
        filter.and(DATA_FIELD_ENABLE, "=", YES);
        List<DynamicObject> dynamicObjects = orm.query(ENTITY_NAME_ADMIN_DIVISION,
                ID_AND_NAME, filter.toArray(), DEFAULT_ORDER);
        return getIdNameMapping(dynamicObjects);
    }

    /**
     * 获取行政区划信息(fullname,国家名称)
     */
    public static Map<String, Object> getAdminDivisionInfo(String adminId) {
        // Result keys are countryId, countryName, adminvisionAry (the full name split into
        // segments) and selectedIds (ids of the divisions on the long-number path). An unknown id
        // gives an empty map, which getAdminDivisionFullName checks. An exception is logged and
        // leaves whatever keys were already put.
        Map<String, Object> adminDivisionInfo = new HashMap<>(4);
        try {
            DynamicObject admindivision = getAdminDivisionInfoById(adminId);
            if (admindivision != null) {
                DynamicObject country = admindivision.getDynamicObject(COUNTRY);
                //如果没有穿进去国家的具体信息，则主动查询
                if (country == null || country.getInt(ID) == 0) {
                    //只加载国家的id、name、number字段
                    DynamicObjectType subDataEntityType = EntityMetadataCache.
                            getSubDataEntityType(ENTITY_NAME_COUNTRY, Arrays.asList(ID, NAME, NUMBER));
                    // The country id comes from the distributed cache, or from a direct ORM query
                    // that also refills that cache; it is 0 when the division has no country.
                    long countryId = getCountryFromRedis(adminId);
                    // Loads only the country's id, name and number through the entity cache,
                    // without reference data.
                    Map<Object, DynamicObject> pk2Country = loadFromCache(new Object[]{countryId},
                            subDataEntityType, false);
                    country = (pk2Country.get(countryId));
                }
                adminDivisionInfo.put("countryId", country.getString(ID));
                adminDivisionInfo.put("countryName", country.getString(NAME));
                String fullname = admindivision.getString(FULLNAME);
                // Dots become underscores before splitting, so "A.B_C" gives the segments A, B and
                // C, and an empty full name gives an empty array. String.split drops trailing
                // empty strings, so a separator at the end of the full name is lost here.
                String[] fullNameArr = new String[0];
                if (StringUtils.isNotEmpty(fullname)) {
                    fullname = org.apache.commons.lang3.StringUtils.replaceChars(fullname,
                            FULL_NAME_SEPARATOR_CURR, FULL_NAME_SEPARATOR_OLD);
                    fullNameArr = fullname.split(String.valueOf(FULL_NAME_SEPARATOR_OLD));
                }
                adminDivisionInfo.put("adminvisionAry", fullNameArr);
                // The long number lists the division codes from the top level down, separated by
                // dots; it is turned into ids below.
                String longNumber = admindivision.getString("longnumber");
                adminDivisionInfo.put("selectedIds", getAdminDivisionIdByLongNumber(longNumber));
            }
        } catch (Exception e) {
            logger.error("查询行政区划信息有误", e);
        }
        return adminDivisionInfo;
    }

    /**
     * 根据ID获取行政区划
     */
    public static DynamicObject getAdminDivisionInfoById(String adminId) {
        // An empty id returns null, and a non-numeric id is logged and also returns null. The map
        // from loadFromCache is keyed by primary key and is looked up here with the Long value.
        DynamicObject admindivision = null;
        try {
            if (StringUtils.isEmpty(adminId)) {
                return null;
            }
            Long pk = Long.valueOf(adminId);
            Map<Object, DynamicObject> rets = loadFromCache("bd_admindivision",
                    new QFilter[]{new QFilter(ID, "=", pk)});
            admindivision = rets.get(pk);
        } catch (Exception e) {
            logger.error("查询行政区划信息有误", e);
        }
        return admindivision;
    }

    /**
     * 根据国家名称和行政区划全名获取行政区划
     *
     * @param fullname 行政区划长名称，形如国家/一级行政区划/二级行政区划…/末级行政区划，例如：中国/北京市/北京市/朝阳区。
     */
    public static Object getAdminDivisionByName(String fullname) {
        // Splits at the first separator: "X/P/C" becomes "X_P_C", so the country name is X and the
        // division full name is P_C. These are matched exactly against fullname and country.name,
        // and only enabled rows count. Input with no separator makes substring(0, -1) throw, which
        // is logged and returns null.
        try {
            // 统一替换为旧版分隔符
            fullname = org.apache.commons.lang3.StringUtils.replaceChars(fullname, FULL_NAME_SEPARATOR_SPL, FULL_NAME_SEPARATOR_OLD);
            fullname = org.apache.commons.lang3.StringUtils.replaceChars(fullname, FULL_NAME_SEPARATOR_CURR, FULL_NAME_SEPARATOR_OLD);
            String adminDivisionFullName = fullname.substring(fullname.indexOf(FULL_NAME_SEPARATOR_OLD) + 1);
            String countryName = fullname.substring(0, fullname.indexOf(FULL_NAME_SEPARATOR_OLD));
            QFilter filter = new QFilter(FULLNAME, "=", adminDivisionFullName);
            filter.and("country.name", "=", countryName);
            filter.and(DATA_FIELD_ENABLE, "=", YES);
            Map<Object, DynamicObject> dynamicObjects = loadFromCache(ENTITY_NAME_ADMIN_DIVISION, filter.toArray());
            if (dynamicObjects == null || dynamicObjects.isEmpty()) {
                return null;
            }
            // Returns the primary key of the first match, not the object.
            return dynamicObjects.entrySet().stream().findFirst().map(Map.Entry::getKey).orElse(null);
        } catch (Exception e) {
            logger.error("根据长名称获取行政区划失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 从缓存读取
     *
     * @param entityName 单据标识
     * @param filters    过滤器
     */
    private static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        // Resolves the filter to cached primary keys first. When keys are known, the objects are
        // read by key through the overloaded loadFromCache without reference data.
        Set<String> selectedPropSet = Arrays.stream(SELECTED_PROPERTIES).collect(Collectors.toSet());
        DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(entityName, selectedPropSet);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        Object[] pks = cacheManager.getCachePks(filters);
        // 缓存中没有主键时，通过反射调用BusinessDataReader读取，失败再走ORM查询
        if (pks == null) {
            try {
                Class<?> service = Class.forName("kd.bos.data.BusinessDataReader");
                Method method = service.getMethod("loadFromCache", new Class[]{String.class, filters.getClass()});
                Map<Object, DynamicObject> result = (Map<Object, DynamicObject>) method.invoke(service, new Object[]{entityName, filters});
                // Every division returned by the reflective reader records its country id in the
                // distributed cache, so each one must carry a loaded country.
                result.forEach((id1, adminDivision) -> putCountry2Redis(id1, adminDivision.getDynamicObject(COUNTRY)));
                return result;
            } catch (Exception e) {
                logger.error(String.format("通过反射创建BusinessDataReader失败，%s", e.getMessage()), e);
                // The ORM fallback reads a single object, so a filter matching several divisions
                // gives at most one entry on this path. It also caches that division's country id.
                try {
                    ORM orm = ORM.create();
                    DynamicObject dynamicObject = orm.queryOne(entityName, filters);
                    Long id = Optional.ofNullable(dynamicObject).map(item -> item.getLong("id")).orElse(null);
                    if (id != null) {
                        Map<Object, DynamicObject> map = new HashMap<>();
                        map.put(id, dynamicObject);
                        // 行政区划存储一份Redis
                        putCountry2Redis(id, dynamicObject.getDynamicObject(COUNTRY));
                        return map;
                    }
                } catch (Exception e1) {
                    logger.error(String.format("通过ORM查询行政区划错误，%s", e1.getMessage()), e1);
                }
            }
        }
        if (pks != null) {
            return loadFromCache(pks, type, false);
        }
        // An empty map means nothing matched or every lookup failed.
        return new HashMap<>(0);
    }

    /**
     * Stores the country id as a string under the prefixed division id; country must be non-null.
     */
    private static void putCountry2Redis(Object adminDivisionId, DynamicObject country) {
        REDIS_CACHE.put(ADMIN_DIVISION_CACHE_PREFIX + adminDivisionId.toString(), country.getString(ID));
    }

    /**
     * On a miss, queries the division directly, caches its country id and returns the country's
     * primary key. A missing division, or one without a country, gives 0 and caches nothing, so it
     * is queried again on the next call.
     */
    private static long getCountryFromRedis(Object adminDivisionId) {
        String countryString = (String) REDIS_CACHE.get(ADMIN_DIVISION_CACHE_PREFIX + adminDivisionId.toString());
        if (StringUtils.isEmpty(countryString)) {
            ORM orm = ORM.create();
            DynamicObject dynamicObject = orm.queryOne(ENTITY_NAME_ADMIN_DIVISION,
                    new QFilter[]{new QFilter(ID, "=", Long.valueOf(adminDivisionId.toString()))});
            if (dynamicObject != null && dynamicObject.getDynamicObject(COUNTRY) != null) {
                putCountry2Redis(adminDivisionId, dynamicObject.getDynamicObject(COUNTRY));
                return (Long) dynamicObject.getDynamicObject(COUNTRY).getPkValue();
            } else {
                return 0L;
            }
        } else {
            return Long.parseLong(countryString);
        }
    }

    /**
     * 将id的String型转换为Long型
     *
     * @param id id的String型
     */
    private static long idFormStringToLong(String id) {
        // Returns -1 for a null, empty or non-numeric id; only the non-numeric case is logged.
        long adminIdTypeLong = -1;
        try {
            if (StringUtils.isNotEmpty(id)) {
                adminIdTypeLong = Long.parseLong(id);
            }
        } catch (Exception e) {
            logger.error("id应该是一个Long类型" + e.getMessage(), e);
        }
        return adminIdTypeLong;
    }

    /**
     * 组装生成行政区划全名
     *
     * @param adminId 行政区划ID
     */
    public static Object getAdminDivisionFullName(String adminId) {
        // Builds the country name and the split full-name segments joined by slashes, so country X
        // with full name P_C gives X/P/C. The split dropped any trailing separator, so the
        // division is reloaded and a slash is added again when its stored full name ends in an
        // underscore.
        Map<String, Object> info = ORMUtil.getAdminDivisionInfo(adminId);
        if (info.isEmpty()) {
            return null;
        }
        Object countryName = info.getOrDefault("countryName", StringUtils.getEmpty());

        //查询行政区划，用于处理末尾分隔符
        QFilter qFilter = new QFilter(ID, "=", idFormStringToLong(adminId));
        Map<Object, DynamicObject> map = loadFromCache(ENTITY_NAME_ADMIN_DIVISION, qFilter.toArray());
        DynamicObject dynamicObject = map.values().stream().findFirst().orElse(null);
        if (dynamicObject == null) {
            return null;
        }
        String fullname = dynamicObject.getString("fullname");
        String result = countryName + String.valueOf(FULL_NAME_SEPARATOR_SPL) +
                String.join(String.valueOf(FULL_NAME_SEPARATOR_SPL), (String[]) info.getOrDefault("adminvisionAry", new String[0]));
        if (StringUtils.isNotEmpty(fullname) && FULL_NAME_SEPARATOR_OLD == (fullname.charAt(fullname.length() - 1))) {
            result += FULL_NAME_SEPARATOR_SPL;
        }
        return result;

    }

    /**
     * Returns objects keyed by primary key. Cache hits of a shared-cache type are the cached
     * instances themselves; other types get a new instance with each property value copied, so
     * setting properties on the result does not change the cached instance. Misses are read
     * through load, written to the cache and appended after the hits.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray,
                                                           DynamicObjectType dt, boolean loadReferenceData) {
        Map<Object, DynamicObject> oDynamicObject = new LinkedHashMap<>(16);
        List<Object> notFindFromCachePkArray = new ArrayList<>(10);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(dt);
        Map<Object, Object> cacheMap = cacheManager.get(pkArray);
        IDataEntityProperty pkProp = dt.getPrimaryKey();
        // The LinkedHashMap keeps insertion order, so for keys [1,2,3] with only 2 cached, 2 comes
        // first and then the objects read for 1 and 3.
        for (Object pk : pkArray) {
            DynamicObject dataEntity = (DynamicObject) cacheMap.get(pk);
            if (dataEntity != null) {
                boolean bShare = dt.getCacheType().equals(DataEntityCacheType.Share);
                if (bShare) {
                    // 共享缓存类型的直接用
                    oDynamicObject.put(pkProp.getValueFast(dataEntity), dataEntity);
                } else {
                    //非共享的，需要拷贝
                    DynamicObject newObj = (DynamicObject) dt.createInstance();
                    for (IDataEntityProperty prop : dt.getProperties()) {
                        Object val = prop.getValue(dataEntity);
                        prop.setValue(newObj, val);
                    }
                    oDynamicObject.put(pkProp.getValueFast(newObj), newObj);
                }
            } else {
                //UnCache pkArray.
                notFindFromCachePkArray.add(pk);
            }
        }
        //read data to build cache.
        if (notFindFromCachePkArray.size() > 0) {
            // Misses are always loaded with reference data before caching, whatever
            // loadReferenceData says.
            DynamicObject[] notCacheObjecs = load(notFindFromCachePkArray.toArray(), dt,
                    Boolean.TRUE);
            cacheManager.put(notCacheObjecs);
            for (DynamicObject o : notCacheObjecs) {
                oDynamicObject.put(pkProp.getValueFast(o), o);
            }
        }
        DynamicObject[] results = oDynamicObject.values().toArray(new DynamicObject[0]);
        // References are loaded for every result, hits and misses alike, only when the caller
        // asks.
        if (loadReferenceData && results.length > 0) {
            loadRefence(results, dt);
        }
        return oDynamicObject;
    }

    /**
     * Reads objects by key through the data manager chosen for the type and, when asked, fills
     * their reference properties through a CachedLoadReferenceObjectManager.
     */
    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type,
                                       Boolean loadReferenceData) {
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        DynamicObject[] array = (DynamicObject[]) dataManager.read(pkArray);
        if (loadReferenceData) {
            LoadReferenceObjectManager manager = new CachedLoadReferenceObjectManager(type, false);
            manager.Load(array);
        }

        return array;
    }

    /**
     * Fills the reference properties of already loaded objects in place, using the cached
     * reference loader.
     */
    public static void loadRefence(Object[] dataEntitys, IDataEntityType type) {
        LoadReferenceObjectManager manager = new CachedLoadReferenceObjectManager(type, false);
        manager.Load(dataEntitys);
    }

    /**
     * 根据行政区划长码获取所有级别的行政区划id
     *
     * @param longNumber 行政区划长码
     * @return 行政区划id, 如果获取不到就会返回空list
     */
    private static List<String> getAdminDivisionIdByLongNumber(String longNumber) {
        // Splits the long number on dots and loads every division whose number is one of the
        // parts, so "a.b.c" yields up to three ids, one per level. The ids are returned as strings
        // in the map's key order.
        if (StringUtils.isEmpty(longNumber)) {
            return Collections.emptyList();
        }
        final String[] numbers = org.apache.commons.lang3.StringUtils.split(longNumber, ".");
        QFilter filter = new QFilter(NUMBER, "in", numbers);
        final Map<Object, DynamicObject> objectsMap = loadFromCache(ENTITY_NAME_ADMIN_DIVISION, filter.toArray());
        return objectsMap.keySet().stream().map(String::valueOf).collect(Collectors.toList());
    }
}
