// Stand-in for the platform's configuration centre: values are system properties, read when asked.
// Nothing changes them through this class, so observers are never told of a change and are not kept.
package kd.bos.util;

import java.util.function.IntConsumer;

public class ConfigurationUtil {
    public static void observeChange(String key, ConfigurationChangeListener listener) {
    }

    /** Hands the current integer value (or the default) to the consumer. */
    public static void observeInteger(String key, int defaultValue, IntConsumer consumer) {
        consumer.accept(getInteger(key, defaultValue));
    }

    private static int getInteger(String key, int defaultValue) {
        String value = System.getProperty(key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
