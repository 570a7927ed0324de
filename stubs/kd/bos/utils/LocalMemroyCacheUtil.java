// Stand-in for the platform's local-memory cache helper: values kept per account (the thread's
// RequestContext) in a local cache region of CacheFactory.
package kd.bos.utils;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;

public class LocalMemroyCacheUtil {
    private static LocalMemoryCache cache() {
        RequestContext rc = RequestContext.get();
        String region = rc == null || rc.getAccountId() == null ? "default" : rc.getAccountId();
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, "LocalMemroyCacheUtil",
                new CacheConfigInfo());
    }

    public static Object get(String key) {
        return cache().get(key);
    }

    public static void put(String key, Object value) {
        cache().put(key, value);
    }

    public static void clear(String key) {
        cache().remove(key);
    }
}
