package kd.bos.entity;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;

/**
 * Clears the application metadata (app infos, menus, app numbers) that the current account keeps
 * in the shared distributed cache, so that every node reloads it.
 */
public class AppMetaRedisCacheUtils {
    private static final String APP = "appinfo";
    private static final String MENU = "appmenu";
    private static final String NUMBER = "appnumber";

    private AppMetaRedisCacheUtils() {
    }

    public static void clearAppCache() {
        clear(APP);
    }

    public static void clearMenuCache() {
        clear(MENU);
    }

    public static void clearNumberCache() {
        clear(NUMBER);
    }

    /**
     * Keys are per account: for account demo_acct the menu key is demo_acct.appmeta.appmenu. Needs
     * a request context on the thread.
     */
    static String getCacheKey(String kind) {
        return String.format("%s.appmeta.%s", RequestContext.get().getAccountId(), kind);
    }

    private static void clear(String kind) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // Clears by writing null under the key, not by removing it.
        cache.put(getCacheKey(kind), null);
    }
}
