package kd.bos.entity.format;

import kd.sdk.annotation.SdkPublic;

/**
 * 格式类型：日期、时间、货币、数字。
 * The value of Date and Time is the region type of a date-time field (DateProp 1, DateTimeProp 2).
 */
@SdkPublic
public enum FormatTypes {
    /**
     * Date and Time must keep 1 and 2, the region types named above.
     */
    Date(1),
    Time(2),
    Currency(3),
    Number(4);

    private final int value;

    FormatTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
