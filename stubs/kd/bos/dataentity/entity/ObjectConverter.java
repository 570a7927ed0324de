// Stand-in for the platform's data-entity layer: converts a value to a wanted Java type (numbers, text,
// booleans, dates).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

public class ObjectConverter {
    private ObjectConverter() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type) {
        return (T) convert(value, type, false);
    }

    /**
     * Converts the value; null stays null, unless nullAsDefault asks for the type's empty value
     * (0, false) for primitive and number types.
     */
    public static Object convert(Object value, Class<?> type, boolean nullAsDefault) {
        if (type == null || type == Object.class) {
            return value;
        }
        if (value == null) {
            return nullAsDefault ? emptyValue(type) : null;
        }
        Class<?> t = wrap(type);
        if (t.isInstance(value)) {
            return value;
        }
        if (value instanceof ILocaleString && t != ILocaleString.class) {
            value = ((ILocaleString) value).getLocaleValue();
            if (value == null || t == String.class) {
                return value;
            }
        }
        String s = value.toString().trim();
        if (t == String.class) {
            return value.toString();
        }
        if (t == Boolean.class) {
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        if (Number.class.isAssignableFrom(t)) {
            if (value instanceof Boolean) {
                s = ((Boolean) value) ? "1" : "0";
            }
            if (s.isEmpty()) {
                return nullAsDefault ? emptyValue(type) : null;
            }
            BigDecimal d = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(s);
            if (t == BigDecimal.class) return d;
            if (t == Long.class) return d.longValue();
            if (t == Integer.class) return d.intValue();
            if (t == Short.class) return d.shortValue();
            if (t == Byte.class) return d.byteValue();
            if (t == Double.class) return d.doubleValue();
            if (t == Float.class) return d.floatValue();
            if (t == BigInteger.class) return d.toBigInteger();
        }
        if (Date.class.isAssignableFrom(t)) {
            long ms = value instanceof Date ? ((Date) value).getTime()
                    : value instanceof Number ? ((Number) value).longValue()
                    : s.length() == 10 ? java.sql.Date.valueOf(s).getTime() : Timestamp.valueOf(s.replace('T', ' ')).getTime();
            return t == Timestamp.class ? new Timestamp(ms) : t == java.sql.Date.class ? new java.sql.Date(ms) : new Date(ms);
        }
        if (t == LocaleString.class || t == ILocaleString.class) {
            return new LocaleString(value.toString());
        }
        if (t.isEnum()) {
            for (Object c : t.getEnumConstants()) {
                if (((Enum<?>) c).name().equals(s)) {
                    return c;
                }
            }
        }
        throw new ClassCastException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
    }

    private static Object emptyValue(Class<?> type) {
        Class<?> t = wrap(type);
        if (t == Boolean.class) return Boolean.FALSE;
        if (t == BigDecimal.class) return BigDecimal.ZERO;
        if (t == Long.class) return 0L;
        if (t == Integer.class) return 0;
        if (t == Short.class) return (short) 0;
        if (t == Byte.class) return (byte) 0;
        if (t == Double.class) return 0d;
        if (t == Float.class) return 0f;
        return null;
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return c;
    }
}
