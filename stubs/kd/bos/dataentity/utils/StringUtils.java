// Stand-in for the platform's string helpers: commons-lang3's StringUtils plus the Object-typed checks callers use.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /** True for null or an object whose text is blank. */
    public static boolean isBlank(Object value) {
        return value == null || isBlank(value.toString());
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }
}
