// Stand-in for the org layer's small collection helpers.
package kd.bos.org.utils;

import java.util.Collection;

public final class Utils {

    private Utils() {
    }

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(Collection<?> list) {
        return !isListEmpty(list);
    }
}
