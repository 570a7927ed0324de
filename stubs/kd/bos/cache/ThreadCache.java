// Stand-in for the platform's per-thread (per-request) cache.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public final class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    private ThreadCache() {
    }

    /** The value cached for the key on this thread; the loader fills it on first use. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, CacheLoader<T> loader) {
        Map<String, Object> map = VALUES.get();
        if (map.containsKey(key)) {
            return (T) map.get(key);
        }
        T value = loader.load();
        map.put(key, value);
        return value;
    }

    public static void put(String key, Object value) {
        VALUES.get().put(key, value);
    }

    /** Drops every value of this thread, as at the end of a request. */
    public static void clear() {
        VALUES.remove();
    }
}
