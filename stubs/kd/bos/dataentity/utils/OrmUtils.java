// Stand-in for the platform's data-entity layer: the data-entity type of a Java class, built once from its
// annotations (see DataEntityType) and then cached.
package kd.bos.dataentity.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public final class OrmUtils {
    private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();

    private OrmUtils() {
    }

    public static IDataEntityType getDataEntityType(Class<?> cls) {
        if (cls == null) {
            throw new IllegalArgumentException("class is null");
        }
        DataEntityType t = TYPES.get(cls);
        if (t == null) {
            t = new DataEntityType(cls);
            DataEntityType old = TYPES.putIfAbsent(cls, t);
            if (old != null) {
                t = old;
            }
        }
        return t;
    }
}
