// Stand-in for the platform's local (in-process) cache region: really stores, evicts the least recently used item
// beyond the item limit, and expires items after the configured timeout (since put, or since last use).
package kd.bos.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalMemoryCache {
    private final CacheConfigInfo config;
    private final LinkedHashMap<String, Object[]> items = new LinkedHashMap<>(16, 0.75f, true);

    LocalMemoryCache(CacheConfigInfo config) {
        this.config = config == null ? new CacheConfigInfo() : config;
    }

    public synchronized Object get(String key) {
        Object[] item = items.get(key);
        if (item == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (expired(item, now)) {
            items.remove(key);
            return null;
        }
        if (!config.isTimeToLive()) {
            item[1] = now;
        }
        return item[0];
    }

    public synchronized void put(String key, Object value) {
        items.put(key, new Object[] {value, System.currentTimeMillis()});
        int max = config.getMaxItemSize();
        if (max > 0 && items.size() > max) {
            Iterator<Map.Entry<String, Object[]>> it = items.entrySet().iterator();
            while (items.size() > max && it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    public synchronized void remove(String key) {
        items.remove(key);
    }

    public synchronized void remove(String[] keys) {
        for (String key : keys) {
            items.remove(key);
        }
    }

    public synchronized void clear() {
        items.clear();
    }

    private boolean expired(Object[] item, long now) {
        return config.getTimeout() > 0 && now - (Long) item[1] > config.getTimeout() * 1000L;
    }
}
