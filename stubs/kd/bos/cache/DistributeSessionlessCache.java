// Stand-in for the platform's distributed (redis-like) cache: one in-memory store shared by the process.
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    DistributeSessionlessCache() {
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object get(String key) {
        return values.get(key);
    }
}
