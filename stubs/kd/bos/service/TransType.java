// Stand-in for the platform's time-zone conversion type of date-time fields: 0 user, 1 org,
// 2 system time zone; any other value converts with the system time zone.
package kd.bos.service;

public enum TransType {
    USERTIMEZONE(0), ORGTIMEZONE(1), SYSTIMEZONE(2);

    private final int value;

    TransType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TransType get(int value) {
        for (TransType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return SYSTIMEZONE;
    }
}
