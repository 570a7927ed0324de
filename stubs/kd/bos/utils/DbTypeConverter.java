// Stand-in for the platform's value-to-column-type converter: turns an id given as text or another
// number type into the Java type of a java.sql.Types column type; what cannot convert is kept.
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Types;

public class DbTypeConverter {
    public static Object safeConvert(int dbType, Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        try {
            switch (dbType) {
                case Types.BIGINT:
                    return value instanceof Long ? value : Long.valueOf(new BigDecimal(text).longValueExact());
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    return value instanceof Integer ? value : Integer.valueOf(new BigDecimal(text).intValueExact());
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return value instanceof BigDecimal ? value : new BigDecimal(text);
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                    return value instanceof String ? value : text;
                default:
                    return value;
            }
        } catch (NumberFormatException | ArithmeticException e) {
            return value;
        }
    }
}
