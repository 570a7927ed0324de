/*
 * Serves entity metadata through a cache-first path. Most lookups read EntityMetadataLocalCache,
 * ask the metadata provider on a miss, and store what the provider returned. A few results are
 * held only in ThreadCache, under keys built by getThreadCacheKey. Entity types are also checked
 * against the runtime metadata version once a fixed interval has passed. The provider is chosen
 * lazily in getProvider and can be replaced with setProvider. Several lookups turn a missing
 * provider result into an empty object, so callers get a non-null value.
 */
package kd.bos.entity;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.sharemeta.ShareMetaUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * 实体元数据基于缓存的访问方法。
 */
@KSObject
@SdkPublic
public class EntityMetadataCache {

    /**
     * Resource project name passed to ResManager when the not-found message for
     * getDataEntityTypeById is loaded.
     */
    private final static String BOS_ENTITY_METADATA = "bos-entity-metadata";

    /**
     * Created lazily by getProvider, and every provider call in the class goes through it.
     */
    private static IEntityMetaDataProvider provider;

    private static Log log = LogFactory.getLog("EntityMetadataCache");

    /**
     * On the first call, or after setProvider(null), picks the shared-metadata provider when
     * ShareMetaUtil reports it enabled, and a new EntityMetadataProvider otherwise. Later calls
     * return the stored instance.
     */
    public static IEntityMetaDataProvider getProvider() {
        if (provider == null) {
            if (ShareMetaUtil.enableShareMeta()) {
                provider = ShareMetaUtil.getEntityMetaDataProvider();
            } else {
                provider = new EntityMetadataProvider();
            }
        }
        return provider;
    }

    /**
     * Replaces the provider for all static lookups. Entries already in the local or thread caches
     * are left as they are.
     */
    public static void setProvider(IEntityMetaDataProvider pro) {
        provider = pro;
    }

    /**
     * 根据业务应用id获取业务应用的编码
     *
     * @param appId 业务应用id
     * @ignore
     */
    public static String getAppNumberById(String appId) {
        // Returns null when the application cache has no AppInfo for the id.
        AppInfo appInfo = getAppInfo(appId);
        if (appInfo != null) {
            return appInfo.getNumber();
        }
        return null;
    }

    /**
     * 从应用元数据缓存获取AppInfo对象
     *
     * @param appId 业务应用id
     * @ignore
     */
    public static AppInfo getAppInfo(String appId) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
        return appInfo;
    }

    /**
     * 获取实体数据对象类型：<br>
     * 先从本地缓存中获取，<br>
     * 缓存中没有时从元数据提供者加载并放入缓存，<br>
     * 超过校验间隔时比较运行时版本，版本变化则重新加载。
     *
     * @param number 实体编码
     * @ignore
     */
    @KSMethod
    public static MainEntityType getDataEntityType(String number) {
        // The time is captured before any loading. For a type loaded during this call, the check
        // time set afterwards is later than ts, so the difference at the version check is negative
        // and no second check runs.
        long ts = System.currentTimeMillis();
        try (EntityTraceSpan entitySpan = EntityTracer.create("EntityMetadataCache", "getDataEntityType")) {
            entitySpan.addTag("number", number);
            MainEntityType dt = EntityMetadataLocalCache.getDataEntityType(number);
            if (dt == null) {
                try (EntityTraceSpan sub = EntityTracer.create("EntityMetadataCache", "provider.getDataEntityType")) {
                    sub.addTag("number", number);
                    // 先把运行时版本放入线程缓存
                    getRuntimeMetadataVersion(number);
                    dt = getProvider().getDataEntityType(number);
                    // Marks the type unmodifiable before it is shared through the local cache.
                    makeUnmodifiable(dt);
                    EntityMetadataLocalCache.putDataEntityType(dt);
                    dt.setCheckVersionTimeMillis(System.currentTimeMillis());
                }
            }
            // 900*1000 ms is 15 minutes. A type checked at 10:00 is rechecked on the first call
            // after 10:15. A call at 10:10 returns the cached type without reading the runtime
            // version.
            if ((ts - dt.getCheckVersionTimeMillis()) > (900*1000L)) {
                String runVer = getRuntimeMetadataVersion(number);
                // Reloads when the runtime version differs from the cached type's version, or when
                // the type's own check of referenced entity versions fails.
                if (!runVer.equals(dt.getVersion()) || !dt.checkRefEntityVer()) {
                    entitySpan.addTag("dt version", dt.getVersion());
                    entitySpan.addTag("runVersion", runVer);
                    dt = getProvider().getDataEntityType(number);
                    makeUnmodifiable(dt);
                    EntityMetadataLocalCache.putDataEntityType(dt);
                }
                // Reset on both paths, so an unchanged type is not compared again for another 15
                // minutes.
                dt.setCheckVersionTimeMillis(System.currentTimeMillis());
            }
            return dt;
        }
    }

    /**
     * Uses reflection to set the private unmodifiable flag declared on DynamicObjectType. If this
     * fails, only the exception message is logged and the type is cached without the flag.
     */
    private static void makeUnmodifiable(MainEntityType dt) {
        try {
            Field field = DynamicObjectType.class.getDeclaredField("unmodifiable");
            field.setAccessible(true);
            field.set(dt, true);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * A main table is looked up with the entity number used both as the entity number and as the
     * entity key.
     */
    public static TableDefine loadMainTableDefine(String entityNumber) {
        return loadTableDefine(entityNumber, entityNumber);
    }

    /**
     * Reads the local cache by entity number and key, and falls back to the provider on a miss. A
     * missing definition is logged as a warning and null is returned.
     */
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        TableDefine tableDefine = EntityMetadataLocalCache.getTableDefine(entityNumber, entityKey);
        if (tableDefine == null) {
            tableDefine = getProvider().loadTableDefine(entityNumber, entityKey);

            if (tableDefine == null) {
                log.warn("根据entityNumber和entityKey,找不到表格定义：" + entityNumber + "," + entityKey);
            }

            // A null result is not kept by the local cache, so later calls ask the provider again.
            EntityMetadataLocalCache.putTableDefine(entityNumber, entityKey, tableDefine);
        }
        return tableDefine;

    }

    /**
     * Same cache-then-provider lookup as the keyed overload, but by numeric table id. It logs a
     * warning and returns null when nothing is found.
     */
    public static TableDefine loadTableDefine(Long tableId) {
        TableDefine tableDefine = EntityMetadataLocalCache.getTableDefine(tableId);
        if (tableDefine == null) {
            tableDefine = getProvider().loadTableDefine(tableId);
            if (tableDefine == null) {
                log.warn("根据tableId,找不到表格定义：" + tableId);
            }
            EntityMetadataLocalCache.putTableDefine(tableId, tableDefine);
        }
        return tableDefine;

    }

    /**
     * @ignore exclude from jdoc.
     */
    public static String getBizAppNumber(String entityNumber) {
        // Single-entity form of the batch lookup, returning element 0 of the result.
        return getBizAppNumbers(new String[]{entityNumber})[0];
    }

    /**
     * @ignore exclude from jdoc.
     */
    public static String[] getBizAppNumbers(final String[] entityNumbers) {
        // Results keep the input order: appNumbers[i] belongs to entityNumbers[i].
        String[] appNumbers = new String[entityNumbers.length];
        final List<Object> noCacheList = new ArrayList<>(10);
        final List<Integer> idxs = new ArrayList<>(10);

        // Splits the input into cached hits and misses. For example, with ["a","b","c"] and only
        // "b" cached, noCacheList is [a,c] and idxs is [0,2].
        for (int i = 0; i < entityNumbers.length; i++) {
            String appNumber = EntityMetadataLocalCache.getBizAppNumber(entityNumbers[i]);
            if (appNumber == null) {
                noCacheList.add(entityNumbers[i]);
                idxs.add(i);
            } else {
                appNumbers[i] = appNumber;
            }
        }
        // A single provider call resolves every miss at once, even when noCacheList is empty.
        Map<String, String> entityAppMap = getProvider().getAppNumberByEntityNumbers(noCacheList);
        for (int idx : idxs) {
            String appNumber = entityAppMap.get(entityNumbers[idx]);
            // A blank or absent provider answer becomes "", which is returned and stored. The
            // stored value is therefore non-null.
            if (StringUtils.isBlank(appNumber)) {
                appNumber = "";
            }
            appNumbers[idx] = appNumber;
            EntityMetadataLocalCache.putBizAppNumber(entityNumbers[idx], appNumber);
        }
        return appNumbers;
    }

    /**
     * @ignore exclude from jdoc.
     */
    public static void putBizAppNumber(String entityNumber, String bizAppNumber) {
        // Writes straight to the local cache without asking the provider.
        EntityMetadataLocalCache.putBizAppNumber(entityNumber, bizAppNumber);
    }

    /**
     * 清除本地缓存中的实体元数据
     *
     * @param number 实体编码
     */
    public static void removeDataEntityTypeLocalCache(String number) {
        // Uses the empty string as the app group.
        removeDataEntityTypeLocalCache("", number);
    }

    /**
     * 清除本地缓存中的实体元数据
     *
     * @param appGroup 应用分组
     * @param number   实体编码
     * @ignore
     */
    public static void removeDataEntityTypeLocalCache(String appGroup, String number) {
        EntityMetadataLocalCache.remove(appGroup, number);
    }

    @KSMethod
    public static String getRuntimeMetadataVersion(String number) {
        // The thread cache key has the form "EntityMetadata.ver.<number>", so repeated version
        // reads on one thread share one provider call.
        final String cacheKey = getThreadCacheKey("ver", number);
        return ThreadCache.get(cacheKey, new CacheLoader<String>() {

            @Override
            public String load() {
                return getProvider().getRuntimeMetadataVersion(number);
            }
        });
    }

    /**
     * 解析获取url下的 DataEntityType 对象，结果放在线程缓存中
     *
     * @param url DataEntityType的元数据信息所在的路径
     * @ignore
     */
    public static MainEntityType getDataEntityType(URL url) {
        // Keyed by the URL's string form. The XML is parsed once per thread cache entry, and the
        // result is cast to MainEntityType.
        String cacheKey = getThreadCacheKey(url.toString());
        return ThreadCache.get(cacheKey, new CacheLoader<MainEntityType>() {

            @Override
            public MainEntityType load() {
                MainEntityType dt = (MainEntityType) EntityItemTypes.fromXmlString(url);
                return dt;
            }
        });
    }

    /**
     * 从元数据提供者获取DataEntityType，不加入到缓存
     *
     * @param number 实体编码
     * @ignore
     */
    public static MainEntityType getDataEntityTypeNoCache(String number) {
        // Skips both the local cache and the version check, so each call reaches the provider.
        return getProvider().getDataEntityType(number);
    }

    /**
     * 根据实体的Id获取对应的DataEntityType对象
     *
     * @param entityId 实体Id
     * @ignore
     */
    public static MainEntityType getDataEntityTypeById(String entityId) {
        // Resolves the id to an entity number through the provider, then uses the cached,
        // version-checked lookup.
        String number = getProvider().getEntityNumberById(entityId);

        if (StringUtils.isBlank(number)) {
            // A blank number raises KDException with metaNotFound. The message is the loaded
            // template with the entity id substituted for %1$s.
            throw new KDException(BosErrorCode.metaNotFound, new Object[]{String.format(
                    ResManager.loadKDString("entityId为%1$s的实体元数据不存在。", "EntityMetadataCache_0",
                            EntityMetadataCache.BOS_ENTITY_METADATA),
                    entityId)});
        }
        return getDataEntityType(number);
    }

    /**
     * 获取实体的操作集合。
     *
     * @param entityNumber 实体编码
     * @ignore
     */
    @KSMethod
    public static Operations getDataEntityOperations(String entityNumber) {
        // Asks the provider on every call, with no caching here.
        return getProvider().getDataEntityOperations(entityNumber);
    }

    /**
     * 批量获取实体的操作
     *
     * @param entityNumbers 实体编码集合
     * @see IEntityMetaDataProvider#getDataEntityOperations(java.lang.String)
     * @ignore
     */
    public static Map<String, List<Map<String, Object>>> getDataEntityOperations(Collection<String> entityNumbers) {
        // Null or empty input returns a new empty map without calling the provider.
        if (entityNumbers == null || entityNumbers.isEmpty()) {
            return new HashMap<>(1);
        }
        Map<String, List<Map<String, Object>>> result = new HashMap<>(entityNumbers.size());
        // Result keys are the entity numbers returned by the provider. Each operation's metadata
        // comes from the cache-first getDataEntityOperate, in the same order as the provider's key
        // list.
        Map<String, List<String>> datas = getProvider().getDataEntityOperationKeys(entityNumbers);
        for (Map.Entry<String, List<String>> it : datas.entrySet()) {
            String num = it.getKey();
            List<String> opKeys = it.getValue();
            List<Map<String, Object>> opMetas = new ArrayList<>(opKeys.size());
            result.put(num, opMetas);
            for (String opKey : opKeys) {
                Map<String, Object> opMeta = getDataEntityOperate(num, opKey);
                opMetas.add(opMeta);
            }
        }
        return result;
    }

    /**
     * 获取某个实体下某个操作的操作元数据。
     *
     * @param entityNumber 实体编码
     * @param operKey      操作key
     * @ignore
     */
    @KSMethod
    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operKey) {
        // Looks up the local cache by entity number and operation key. On a miss it stores
        // whatever the provider returned.
        Map<String, Object> operate = EntityMetadataLocalCache.getDataEntityOperate(entityNumber, operKey);
        if (operate == null) {
            operate = getProvider().getDataEntityOperate(entityNumber, operKey);
            EntityMetadataLocalCache.putDataEntityOperate(entityNumber, operKey, operate);
        }
        return operate;
    }

    /**
     * 根据特性的key，获取开启该特性的实体数据对象。
     *
     * @param featureName 特性的key标识
     * @return 开启了该特性的实体数据对象的编码集合
     * @deprecated
     * @ignore
     */
    @Deprecated
    public static Set<String> getFeatureEnabledEntity(String entityNumber, String featureName) {
        // The key joins both arguments, for example "EntityMetadata.FeatureEnabled.x.f". The
        // provider's list is copied into a HashSet once per thread cache entry.
        String cacheKey = getThreadCacheKey("FeatureEnabled", entityNumber, featureName);
        Set<String> fts = ThreadCache.get(cacheKey, () -> {
            List<String> fk = getProvider().getFeatureEnabledEntity(entityNumber, featureName);
            Set<String> ftSet = new HashSet<>(16);
            ftSet.addAll(fk);
            return ftSet;
        });
        return fts;
    }

    /**
     * 获取实体的操作列表。
     *
     * @param entityNumber 实体编码
     * @ignore
     */
    @KSMethod
    public static List<Map<String, Object>> getDataEntityOperate(String entityNumber) {
        // Goes directly to the provider, with no caching.
        return getProvider().getDataEntityOperate(entityNumber);
    }

    /**
     * 获取实体所有操作的网控信息，未获取到时返回空Map
     *
     * @param entityNumber 实体编码
     * @ignore
     */
    public static Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String entityNumber) {
        // A null provider result is replaced by an empty HashMap before it is stored, so this
        // method does not return null.
        Map<String, List<Map<String, Object>>> netCtrls = EntityMetadataLocalCache.getNetCtrlOperate(entityNumber);
        if (netCtrls == null) {
            netCtrls = getProvider().getDataEntityNetCtrlOperate(entityNumber);
            if (netCtrls == null) {
                netCtrls = new HashMap<>();
            }
            EntityMetadataLocalCache.putNetCtrlOperate(entityNumber, netCtrls);
        }
        return netCtrls;
    }

    /**
     * 根据查询字段获取实体的子实体类型
     *
     * @param entityNumber 实体编码
     * @param properties   查询字段
     * @ignore
     */
    public static DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> properties) {
        // Loads through the cached getDataEntityType, so the version check above applies before
        // the sub-type is built from the requested properties.
        return getDataEntityType(entityNumber).getSubEntityType(properties);
    }

    /**
     * 获取插件脚本
     *
     * @param key 脚本标识
     * @ignore
     */
    public static String getPluginScripts(String key) {
        // Provider-only lookup with no caching.
        return getProvider().getPluginScripts(key);
    }

    /**
     * 返回当前基础资料上设置的关键字过滤条件
     *
     * @param formId 表单标识
     * @param key    字段标识
     * @return 关键字过滤条件
     */
    public static FilterCondition getBaseDataFieldFilterMeta(String formId, String key) {
        // The cached value is cast to FilterCondition, and a non-null hit returns at once.
        FilterCondition filterCondition = (FilterCondition) EntityMetadataLocalCache.getBaseDataFieldFilterMeta(formId, key);
        if (filterCondition != null) {
            return filterCondition;
        }
        filterCondition = getProvider().getBaseDataFieldFilterMeta(formId, key);
        if (filterCondition != null) {
            // A non-null provider result is cached as is. A null result is cached as a new empty
            // FilterCondition, while this call returns the provider's value.
            EntityMetadataLocalCache.cacheBaseDataFieldFilterMeta(formId, key, filterCondition);
        } else {
            EntityMetadataLocalCache.cacheBaseDataFieldFilterMeta(formId, key, new FilterCondition());
        }
        return filterCondition;
    }


    /**
     * Joins the prefix and the keys with dots. For example, ("ver","abc") gives
     * "EntityMetadata.ver.abc". Varargs lets the URL key use a single part.
     */
    private static String getThreadCacheKey(String... keys) {
        StringBuilder sb = new StringBuilder("EntityMetadata");
        for (String key : keys) {
            sb.append('.').append(key);
        }
        return sb.toString();
    }


    /**
     * 返回实体配置的关联查询元数据，未配置的时候返回空对象，不会返回null
     *
     * @param entityNumber 实体标识
     */
    public static LinkSetElement getLinkSet(String entityNumber) {
        // An absent configuration becomes a new LinkSetElement, which is cached so the provider is
        // not asked for it again through this path.
        LinkSetElement linkSet = EntityMetadataLocalCache.getLinkSet(entityNumber);
        if (linkSet == null) {
            linkSet = getProvider().getLinkSet(entityNumber);
            if (linkSet == null) {
                linkSet = new LinkSetElement();
            }
            EntityMetadataLocalCache.putLinkSet(entityNumber, linkSet);
        }
        return linkSet;
    }

    /**
     * 得到实体的关联查询元数据，未配置的时候返回空对象，不会返回null
     *
     * @param entityNumber 实体标识
     */
    public static CtLinkSetElement getCtLinkSet(String entityNumber) {
        // Same pattern as getLinkSet, using CtLinkSetElement and its own cache slot.
        CtLinkSetElement ctLinkSet = EntityMetadataLocalCache.getCtLinkSet(entityNumber);
        if (ctLinkSet == null) {
            ctLinkSet = getProvider().getCtLinkSet(entityNumber);
            if (ctLinkSet == null) {
                ctLinkSet = new CtLinkSetElement();
            }
            EntityMetadataLocalCache.putCtLinkSet(entityNumber, ctLinkSet);
        }
        return ctLinkSet;
    }

    public static PermissionControlType getPermissionControlType(String entityNumber) {
        PermissionControlType permissionControlType = EntityMetadataLocalCache.getPermissionControlType(entityNumber);
        if (permissionControlType == null) {
            permissionControlType = getProvider().getPermissionControlType(entityNumber);
            // A missing type becomes an object flagged as empty. A warning is logged, and the
            // object is cached and returned, so callers can test the flag instead of null.
            if (permissionControlType == null) {
                permissionControlType = new PermissionControlType();
                permissionControlType.setEmptyObject(true);
                log.warn(String.format("getPermissionControlType：根据实体编码【%s】未获取到权限控制运行时元数据，请重建表单后再试", entityNumber));
            }
            EntityMetadataLocalCache.putPermissionControlType(entityNumber, permissionControlType);

        }
        return permissionControlType;
    }

    /**
     * The provider's set is stored as returned. Callers receive an unmodifiable view, so they
     * cannot change the set that was just stored or read.
     */
    public static Set<String> getPermissionItems(String entityNumber) {
        Set<String> permItems = EntityMetadataLocalCache.getPermissionItems(entityNumber);
        if (permItems == null) {
            permItems = getProvider().getPermissionItems(entityNumber);
            EntityMetadataLocalCache.putPermissionItems(entityNumber, permItems);
        }
        return Collections.unmodifiableSet(permItems);
    }

    /**
     * 获取实体中定义的负责人关系配置，未定义时返回空对象，不会返回null
     */
    public static Map<String, OrgRelationConfig> getPrincipalRelation(String entityNumber) {
        // A null provider result becomes an empty HashMap, which is cached and returned.
        Map<String, OrgRelationConfig> principalRelation = EntityMetadataLocalCache.getPrincipalRelation(entityNumber);
        if (principalRelation == null) {
            principalRelation = getProvider().getDataEntityPrincipalRelation(entityNumber);
            if (principalRelation == null) {
                principalRelation = new HashMap<>();
            }
            EntityMetadataLocalCache.putPrincipalRelation(entityNumber, principalRelation);
        }
        return principalRelation;
    }

    /**
     * Read and written through the lock-fields slot of the local cache, keyed by form id. The
     * provider's result is stored as returned, even when it is null.
     */
    public static Map<String, List<String>> getEnabledControlsMap(String formId){
        Map<String, List<String>> lockedControlsMap = EntityMetadataLocalCache.getLockFields(formId);
        if (lockedControlsMap == null) {
            lockedControlsMap = getProvider().getEnabledControlsMap(formId);
            EntityMetadataLocalCache.putLockFields(formId, lockedControlsMap);
        }
        return lockedControlsMap;
    }
}
