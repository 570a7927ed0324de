// Stand-in for the platform's algorithm/data-set service: keeps cached data sets by id in memory.
package kd.bos.algo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Algo {
    private static final Map<String, CachedDataSet> CACHE = new ConcurrentHashMap<>();

    /** The cached data set of an id, or null when none is kept under it. */
    public static CachedDataSet getCacheDataSet(String cacheId) {
        return cacheId == null ? null : CACHE.get(cacheId);
    }

    static CachedDataSet putCache(CachedDataSet ds) {
        CACHE.put(ds.getCacheId(), ds);
        return ds;
    }
}
