package kd.bos.entity.filter;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 过滤日期的边界：早于 minSystemDateTime 的年份不接受。
 */
public final class KDTimeZone {

    /** 1900-01-01 00:00:00 in the system time zone. */
    public static final Date minSystemDateTime = new GregorianCalendar(1900, 0, 1).getTime();

    private KDTimeZone() {
    }
}
