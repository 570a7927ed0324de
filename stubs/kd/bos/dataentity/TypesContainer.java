// Stand-in for the platform's type registry: loads classes by name (cached) and creates instances of them.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TypesContainer {
    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

    private TypesContainer() {
    }

    /** The class of the name, loaded once and then served from the cache. */
    public static Class<?> getOrRegister(String className) {
        return TYPES.computeIfAbsent(className, name -> {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                return Class.forName(name, true, loader != null ? loader : TypesContainer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("class not found: " + name, e);
            }
        });
    }

    /** A new instance of the named class, made with its no-argument constructor. */
    public static Object createInstance(String className) {
        try {
            return getOrRegister(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create an instance of " + className, e);
        }
    }
}
