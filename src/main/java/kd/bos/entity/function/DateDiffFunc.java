package kd.bos.entity.function;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.bos.entity.formula.ExpressionContext;
import kd.bos.service.InteTimeZone;

/**
 * DateDiff(startDate, endDate): the whole days from startDate to endDate (dates, or "yyyy-MM-dd"
 * text), negative when endDate is earlier, null when either is empty. Days are counted on the
 * calendar of the system time zone.
 */
public class DateDiffFunc implements BOSUDFunction {

    @Override
    public String getName() {
        return "DateDiff";
    }

    @Override
    public BOSUDFunction getInstance(ExpressionContext expContext) {
        // Holds no state, so one instance serves every context.
        return this;
    }

    @Override
    public Object call(Object... params) {
        if (params.length != 2) {
            throw new IllegalArgumentException("DateDiff(startDate, endDate) takes 2 arguments, not " + params.length);
        }
        LocalDate start = toDay(params[0]);
        LocalDate end = toDay(params[1]);
        // Counts calendar days, not 24-hour spans: 23:00 on one day and 01:00 on the next day
        // count as 1.
        return start == null || end == null ? null : (int) ChronoUnit.DAYS.between(start, end);
    }

    private static LocalDate toDay(Object value) {
        if (value instanceof Date) {
            // A Date is an instant. It is turned into a day of the system time zone, so the same
            // instant may fall on another day in another zone.
            ZoneId zone = InteTimeZone.getSysTimeZone().getTimeZone().toZoneId();
            return java.time.Instant.ofEpochMilli(((Date) value).getTime()).atZone(zone).toLocalDate();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        String text = value.toString().trim();
        // Only the first 10 characters are parsed, so "yyyy-MM-dd HH:mm:ss" keeps its date part.
        // Text in any other form throws DateTimeParseException.
        return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
    }
}
