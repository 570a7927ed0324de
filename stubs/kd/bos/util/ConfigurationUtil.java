// Stand-in for the platform's configuration centre: values are system properties; observers are
// told when a value is changed through setProperty.
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;

public class ConfigurationUtil {
    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    public static void observeChange(String key, ConfigurationChangeListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Hands the current integer value (or the default) to the consumer now and after every change. */
    public static void observeInteger(String key, int defaultValue, IntConsumer consumer) {
        consumer.accept(getInteger(key, defaultValue));
        observeChange(key, (k, v) -> consumer.accept(getInteger(key, defaultValue)));
    }

    private static int getInteger(String key, int defaultValue) {
        String value = System.getProperty(key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Sets (or with null removes) the property and notifies its observers. */
    public static void setProperty(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
        for (ConfigurationChangeListener l : LISTENERS.getOrDefault(key, List.of())) {
            l.onChange(key, value);
        }
    }
}
