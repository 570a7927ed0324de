/*
 * Answers which dynamic plugins apply to an entity, operation and event method, keeping one map
 * per entity and operation in a local memory cache for each account. getDynamicPlugins reads that
 * cache first. On a miss it asks EntityDynamicPluginReader for the whole event-method map, stores
 * it and picks one list from it. The clear methods turn plugin or binding ids into entity and
 * operation pairs through the reader. For each pair they clear the runtime metadata cache and drop
 * the matching local entry, so the next lookup loads again.
 */
package kd.bos.entity.dynplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.service.dynplugin.DynPlugin;

/**
 * 动态插件最外层本地缓存，缓存从运行时元数据读取到的动态插件
 **/
public class EntityDynamicPluginCache {

    /**
     * Settings shared by every account's cache: a timeout of 300, a cap of 200000 items and
     * time-to-live switched on. They are built once in the static block, before any cache is
     * requested.
     */
    private final static CacheConfigInfo info;
    private final static String TYPE_NAME = "EntityDynamicPluginCache";

    private EntityDynamicPluginReader entityDynamicPluginReader = new EntityDynamicPluginReader();

    static {
        int maxItemSize = 200000;
        int timeout = 300;
        info = new CacheConfigInfo();
        info.setTimeout(timeout);
        info.setMaxItemSize(maxItemSize);
        info.setTimeToLive(true);
    }

    /**
     * The single instance; its reader serves every static method below.
     */
    private static EntityDynamicPluginCache _entityDynPluginCache = new EntityDynamicPluginCache();

    private EntityDynamicPluginCache() {
    }

    /**
     * Returns the list stored for eventmethod, or an empty list when the map has no such key or
     * the reader finds nothing. The cache key uses only the entity and operation, so all event
     * methods of one operation share one entry.
     */
    public static List<DynPlugin> getDynamicPlugins(String entityNumber, String eventmethod, String operationkey) {

        try (EntityTraceSpan span = EntityTracer.create("EntityDynamicPluginCache", "getDynamicPlugins")) {
            if (span.isRealtime()) {
                span.addTag("entityNumber", entityNumber);
                span.addTag("eventmethod", eventmethod);
                span.addTag("operationkey", operationkey);
            }

            List<DynPlugin> dynamicPlugins = new ArrayList<>(0);
            Map<String, List<DynPlugin>> dynamicPluginMap = (Map<String, List<DynPlugin>>) EntityDynamicPluginCache.getLocalCache(entityNumber).get(getKey(entityNumber, operationkey));
            if (dynamicPluginMap != null) {
                // The cached map is shared between threads, so an unseen event method is not added
                // to it.
                dynamicPlugins = dynamicPluginMap.getOrDefault(eventmethod, dynamicPlugins);
                if (span.isRealtime()) {
                    span.addLocaleTag("dynamicPlugins", dynamicPluginMap);
                }
                return dynamicPlugins;
            }
            // 本地缓存为空时，通过EntityDynamicPluginReader读取
            dynamicPluginMap = _entityDynPluginCache.entityDynamicPluginReader.getDynamicPluginMap(entityNumber, operationkey);
            if (dynamicPluginMap != null) {
                // Caching the whole map lets later calls for other event methods of the same
                // operation hit the cache.
                EntityDynamicPluginCache.getLocalCache(entityNumber).put(getKey(entityNumber, operationkey), dynamicPluginMap);
                dynamicPlugins = dynamicPluginMap.getOrDefault(eventmethod, dynamicPlugins);
                if (span.isRealtime()) {
                    span.addLocaleTag("dynamicPlugins", dynamicPluginMap);
                }
            }
            return dynamicPlugins;
        }

    }

    public static void clearCacheByDynPluginIds(List<Object> dynPluginIds) {
        List<Map<String, String>> infos = _entityDynPluginCache.entityDynamicPluginReader.getClearCacheInfosByDynPluginIds(dynPluginIds);
        EntityDynamicPluginCache.batchClearCache(infos);
    }

    public static void clearCacheByDynPluginBindIds(List<Object> dynPluginBindIds) {
        List<Map<String, String>> infos = _entityDynPluginCache.entityDynamicPluginReader.getClearCacheInfosByDynPluginBindIds(dynPluginBindIds);
        EntityDynamicPluginCache.batchClearCache(infos);
    }

    /**
     * Does nothing for null or empty input. Each map must carry "formNumber" and "operationkey",
     * which are passed to clearCache as they are.
     */
    public static void batchClearCache(List<Map<String, String>> dynPluginInfos) {
        if (dynPluginInfos != null && dynPluginInfos.size() > 0) {
            for (Map<String, String> dynPluginInfo : dynPluginInfos) {
                String entityNumber = dynPluginInfo.get("formNumber");
                String operationkey = dynPluginInfo.get("operationkey");
                EntityDynamicPluginCache.clearCache(entityNumber, operationkey);
            }
        }
    }

    /**
     * Clears the runtime metadata cache through the reader, then removes the local entry, so the
     * next getDynamicPlugins call misses and reloads.
     */
    private static void clearCache(String entityNumber, String operationkey) {
        _entityDynPluginCache.entityDynamicPluginReader.clearCache(entityNumber, operationkey);
        EntityDynamicPluginCache.getLocalCache(entityNumber).remove(getKey(entityNumber, operationkey));
    }

    /**
     * The region is the current account id, so each account gets its own cache named
     * "EntityDynamicPlugin".
     */
    private static LocalMemoryCache getLocalCache(String formNumber) {
        String region = CacheKeyUtil.getAcctId();
        return CacheFactory.getCommonCacheFactory()
                .$getOrCreateLocalMemoryCache(region, "EntityDynamicPlugin", info);
    }

    /**
     * Example: entity "E1" and operation "save" give "E1-save"; a null operation gives "E1-null".
     */
    private static String getKey(String entityNumber, String operationkey) {
        return entityNumber + "-" + operationkey;
    }
}
