/*
 * Maps Qing field types to fixed numbers and back, and maps JDBC java.sql.Types codes onto them.
 * toNumber and valueOfNumber convert between a constant and its number, and valueOfSqlType picks a
 * type from a SQL column type.
 */
package kd.bos.entity.qing;

import java.sql.Types;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum QingFieldType {
    @Deprecated
    BaseData(0),
    String(1),
    Number(2),
    Int(3),
    DateTime(4),
    Date(5),
    Boolean(6);
    private int iNum = 0;

    private QingFieldType(int iNum) {
        this.iNum = iNum;
    }

    public int toNumber() {
        return this.iNum;
    }

    public static QingFieldType valueOfSqlType(int sqlType) {
        // Unlisted SQL types fall back to String, so Types.BOOLEAN gives String, not Boolean;
        // INTEGER and BIGINT both give Int.
        QingFieldType fieldType = String;
        switch (sqlType) {
            case Types.INTEGER:
            	fieldType = Int;
                break;
            case Types.BIGINT:
            	fieldType = Int;
                break;
            case Types.VARCHAR:
            case Types.CHAR:
                fieldType = String;
                break;
            case Types.DATE:
                fieldType = Date;
                break;
            case Types.DECIMAL:
                fieldType = Number;
                break;
            case Types.TIMESTAMP:
                fieldType = DateTime;
                break;
            default:
            	fieldType = String;
                break;
        }
        return fieldType;
    }

    public static QingFieldType valueOfNumber(int number) {
        QingFieldType[] types = QingFieldType.values();
        // Linear scan over values(); a number with no match, such as 7, throws a RuntimeException
        // naming the number.
        for (QingFieldType type : types) {
            if (type.toNumber() == number) {
                return type;
            }
        }
        throw new RuntimeException("not existed QingfieldType number:" + number);
    }
}
