// Stand-in for the platform's time-zone service: the system, user and org time zones, as a
// caller sets them (a user or org with none set uses the system zone; the system zone defaults to
// the JVM's), with formatting and parsing in the zone.
package kd.bos.service;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class InteTimeZone {
    private static volatile TimeZone sysZone;
    private static final Map<Long, TimeZone> USER_ZONES = new ConcurrentHashMap<>();
    private static final Map<Long, TimeZone> ORG_ZONES = new ConcurrentHashMap<>();

    private final TimeZone timeZone;

    public InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static void setSysTimeZone(TimeZone zone) {
        sysZone = zone;
    }

    public static void setUserTimeZone(long userId, TimeZone zone) {
        put(USER_ZONES, userId, zone);
    }

    public static void setOrgTimeZone(long orgId, TimeZone zone) {
        put(ORG_ZONES, orgId, zone);
    }

    private static void put(Map<Long, TimeZone> map, long id, TimeZone zone) {
        if (zone == null) {
            map.remove(id);
        } else {
            map.put(id, zone);
        }
    }

    public static InteTimeZone getSysTimeZone() {
        TimeZone zone = sysZone;
        return new InteTimeZone(zone == null ? TimeZone.getDefault() : zone);
    }

    public static InteTimeZone getUserTimeZone(long userId) {
        TimeZone zone = USER_ZONES.get(userId);
        return zone == null ? getSysTimeZone() : new InteTimeZone(zone);
    }

    public static InteTimeZone getOrgTimeZone(Long orgId) {
        TimeZone zone = orgId == null ? null : ORG_ZONES.get(orgId);
        return zone == null ? getSysTimeZone() : new InteTimeZone(zone);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /** The zone id, e.g. "Asia/Shanghai". */
    public String getTimeArea() {
        return timeZone.getID();
    }

    /** The zone as shown to users, e.g. "(UTC+08:00)Asia/Shanghai". */
    public String getTimeZoneDesc() {
        int minutes = timeZone.getRawOffset() / 60000;
        return String.format("(UTC%s%02d:%02d)%s", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
                Math.abs(minutes) % 60, timeZone.getID());
    }

    /** The date as "yyyy-MM-dd" in this zone. */
    public String format(Date date) {
        return format(date, new SimpleDateFormat("yyyy-MM-dd"));
    }

    public String format(Date date, DateFormat format) {
        DateFormat f = (DateFormat) format.clone();
        f.setTimeZone(timeZone);
        return f.format(date);
    }

    public Date parse(String text, DateFormat format) throws ParseException {
        DateFormat f = (DateFormat) format.clone();
        f.setTimeZone(timeZone);
        return f.parse(text);
    }
}
