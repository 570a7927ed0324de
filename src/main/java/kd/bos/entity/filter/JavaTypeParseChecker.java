/*
 * Static helpers turn the text values of a filter row into typed Java values, trimming first;
 * null, blank and unparsable text all end in a KDBizException with the filterSqlBuilder error code
 * and the original text in its message.
 */
package kd.bos.entity.filter;

import java.math.BigDecimal;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 将过滤行的文本比较值转换为字段的 Java 类型；无法转换时抛出“无效的输入值”。
 */
public final class JavaTypeParseChecker {

    private JavaTypeParseChecker() {
    }

    private static KDBizException invalid(String value) {
        return new KDBizException(BosErrorCode.filterSqlBuilder, String.format("无效的输入值: %s", value));
    }

    private static String trimmed(String value) {
        // Null and whitespace-only text are refused here, so the parse methods never see them;
        // e.g. " 12 " is passed on as "12".
        if (value == null || value.trim().isEmpty()) {
            throw invalid(value);
        }
        return value.trim();
    }

    public static Short parseShort(String value) {
        try {
            return Short.valueOf(trimmed(value));
        } catch (NumberFormatException e) {
            throw invalid(value);
        }
    }

    public static Byte parseByte(String value) {
        try {
            return Byte.valueOf(trimmed(value));
        } catch (NumberFormatException e) {
            throw invalid(value);
        }
    }

    public static Integer parseInt(String value) {
        try {
            return Integer.valueOf(trimmed(value));
        } catch (NumberFormatException e) {
            throw invalid(value);
        }
    }

    public static Long parseLong(String value) {
        try {
            return Long.valueOf(trimmed(value));
        } catch (NumberFormatException e) {
            throw invalid(value);
        }
    }

    public static BigDecimal parseBigDecimal(String value) {
        try {
            return new BigDecimal(trimmed(value));
        } catch (NumberFormatException e) {
            throw invalid(value);
        }
    }

    /** "1"/"true" give true, "0"/"false" false (ignoring case). */
    public static Boolean parseBoolean(String value) {
        String v = trimmed(value);
        // Only these four spellings are accepted after trimming; "TRUE" gives true, while "yes" or
        // "2" reach the throw below.
        if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
            return Boolean.TRUE;
        }
        if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
            return Boolean.FALSE;
        }
        throw invalid(value);
    }
}
