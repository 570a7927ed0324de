// Stand-in for the platform's date helper: parsing in the user or system time zone (InteTimeZone
// as the caller set it) and period bounds. Period ends are exclusive: the first instant after.
package kd.bos.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.context.RequestContext;

public class KDDateUtils {
    public static TimeZone getSysTimeZone() {
        return InteTimeZone.getSysTimeZone().getTimeZone();
    }

    /** Time zone of the thread's user (system zone without a user). */
    public static TimeZone getUserTimeZone() {
        RequestContext rc = RequestContext.get();
        return rc == null || rc.getUserId() == null || rc.getUserId().isEmpty() ? getSysTimeZone()
                : InteTimeZone.getUserTimeZone(rc.getCurrUserId()).getTimeZone();
    }

    /** 00:00 of today in the system zone. */
    public static Date today() {
        return startOfDay(LocalDate.now(zone(getSysTimeZone())), getSysTimeZone());
    }

    /** 00:00 of the user's today, in the user's zone. */
    public static Date userTimeZoneToSystemTimeZoneToday() {
        TimeZone user = getUserTimeZone();
        return startOfDay(LocalDate.now(zone(user)), user);
    }

    /** "yyyy-MM-dd" (or with " HH:mm:ss") read in the user's zone. */
    public static Date parseDate(String text) {
        return parse(text, getUserTimeZone());
    }

    public static Date parseDateTime(String text) {
        return parse(text, getUserTimeZone());
    }

    public static Date parseToSystemTimeZoneDate(String text) {
        return parse(text, getSysTimeZone());
    }

    public static Date parseToSystemTimeZoneDateTime(String text) {
        return parse(text, getSysTimeZone());
    }

    private static Date parse(String text, TimeZone tz) {
        String t = text.trim();
        SimpleDateFormat f = new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
        f.setLenient(false);
        f.setTimeZone(tz);
        try {
            return f.parse(t);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    public static Date addSeconds(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    public static Date addDays(Date date, int days) {
        return shift(date, getSysTimeZone(), days, 0, 0);
    }

    public static Date addMonths(Date date, int months) {
        return shift(date, getSysTimeZone(), 0, months, 0);
    }

    public static Date addYears(Date date, int years) {
        return shift(date, getSysTimeZone(), 0, 0, years);
    }

    /** 00:00 of the first day of the week diff weeks from this week, in tz. */
    public static Date getTheWeekStart(int diff, TimeZone tz, DayOfWeek firstDayOfWeek) {
        LocalDate d = LocalDate.now(zone(tz)).with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
        return startOfDay(d.plusWeeks(diff), tz);
    }

    public static Date getTheWeekEnd(Date weekStart) {
        return shift(weekStart, getSysTimeZone(), 7, 0, 0);
    }

    public static Date getTheMonthStart(int diff, TimeZone tz) {
        return startOfDay(LocalDate.now(zone(tz)).withDayOfMonth(1).plusMonths(diff), tz);
    }

    public static Date getTheMonthEnd(int diff, TimeZone tz) {
        return startOfDay(LocalDate.now(zone(tz)).withDayOfMonth(1).plusMonths(diff + 1L), tz);
    }

    /** Start of the month after the month of date (moved by diff months), in the system zone. */
    public static Date getTheMonthEnd(int diff, Date date) {
        TimeZone tz = getSysTimeZone();
        return startOfDay(local(date, tz).withDayOfMonth(1).plusMonths(diff + 1L), tz);
    }

    public static Date getTheQuarterStart(TimeZone tz, int diff) {
        return startOfDay(quarterStart(tz).plusMonths(3L * diff), tz);
    }

    public static Date getTheQuarterEnd(TimeZone tz, int diff) {
        return startOfDay(quarterStart(tz).plusMonths(3L * (diff + 1)), tz);
    }

    public static Date getTheYearStart(TimeZone tz, int diff) {
        return startOfDay(LocalDate.now(zone(tz)).withDayOfYear(1).plusYears(diff), tz);
    }

    public static Date getTheYearEnd(TimeZone tz, int diff) {
        return startOfDay(LocalDate.now(zone(tz)).withDayOfYear(1).plusYears(diff + 1L), tz);
    }

    /** Start of the year after the year of date (moved by diff years), in the system zone. */
    public static Date getTheYearEnd(int diff, Date date) {
        TimeZone tz = getSysTimeZone();
        return startOfDay(local(date, tz).withDayOfYear(1).plusYears(diff + 1L), tz);
    }

    private static LocalDate quarterStart(TimeZone tz) {
        LocalDate d = LocalDate.now(zone(tz));
        return LocalDate.of(d.getYear(), (d.getMonthValue() - 1) / 3 * 3 + 1, 1);
    }

    private static ZoneId zone(TimeZone tz) {
        return tz.toZoneId();
    }

    private static LocalDate local(Date date, TimeZone tz) {
        return date.toInstant().atZone(zone(tz)).toLocalDate();
    }

    private static Date startOfDay(LocalDate d, TimeZone tz) {
        return Date.from(d.atStartOfDay(zone(tz)).toInstant());
    }

    private static Date shift(Date date, TimeZone tz, int days, int months, int years) {
        ZonedDateTime z = date.toInstant().atZone(zone(tz));
        return Date.from(z.plusYears(years).plusMonths(months).plusDays(days).toInstant());
    }
}
