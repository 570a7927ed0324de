// Stand-in for the platform's cache factory: hands out in-process local-cache regions and the shared distributed cache.
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final ConcurrentHashMap<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();
    private final DistributeSessionlessCache distributeCache = new DistributeSessionlessCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** The local cache of the region and type, created with the given settings on first use. */
    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
        return localCaches.computeIfAbsent(region + "|" + type, k -> new LocalMemoryCache(info));
    }

    /** The stand-in keeps disk stores in memory too, apart from the heap caches of the same region. */
    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info, EhcacheStoreType storeType) {
        return localCaches.computeIfAbsent(region + "|" + type + "|" + storeType, k -> new LocalMemoryCache(info));
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return distributeCache;
    }
}
