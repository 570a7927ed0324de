// Stand-in for the platform's utility string helpers (commons-lang3 based).
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static String getEmpty() {
        return EMPTY;
    }
}
