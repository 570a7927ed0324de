/*
 * Checks that SQL type codes map to Qing field types, with BIGINT and INTEGER sharing Int and
 * types without their own Qing type, such as CHAR and BOOLEAN, falling back to String, and that
 * each Qing type's number maps back to it.
 */
package kd.bos.entity.qing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import kd.bos.entity.property.DateProp;

class QingFieldTypeTest {

    @Test
    void sqlTypesMapToQingTypes() {
        assertEquals(QingFieldType.Int, QingFieldType.valueOfSqlType(Types.BIGINT));
        assertEquals(QingFieldType.Int, QingFieldType.valueOfSqlType(Types.INTEGER));
        assertEquals(QingFieldType.Number, QingFieldType.valueOfSqlType(Types.DECIMAL));
        assertEquals(QingFieldType.Date, QingFieldType.valueOfSqlType(Types.DATE));
        assertEquals(QingFieldType.DateTime, QingFieldType.valueOfSqlType(Types.TIMESTAMP));
        assertEquals(QingFieldType.Date, QingFieldType.valueOfSqlType(new DateProp().getDbType())); // a date-only field
        assertEquals(QingFieldType.String, QingFieldType.valueOfSqlType(Types.CHAR));
        assertEquals(QingFieldType.String, QingFieldType.valueOfSqlType(Types.BOOLEAN));
    }

    @Test
    void numbersRoundTripAndUnknownNumberFails() {
        // Each type's number must map back to that same type, while 99 matches none and throws.
        for (QingFieldType type : QingFieldType.values()) {
            assertEquals(type, QingFieldType.valueOfNumber(type.toNumber()));
        }
        assertThrows(RuntimeException.class, () -> QingFieldType.valueOfNumber(99));
    }
}
