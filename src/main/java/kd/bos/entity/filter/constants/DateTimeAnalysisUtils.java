package kd.bos.entity.filter.constants;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.orm.query.QFilter;

/**
 * SQL text and QFilter of a date condition. With parameters the SQL carries '?' (the caller adds the dates as
 * parameters, start before finish); without, the dates are written as {ts'...'} literals.
 * A range [start, finish) matches inside it, except for the operators "<>" / "!=" / "NOT IN", which match outside.
 */
public class DateTimeAnalysisUtils {

    private final boolean isParam;

    public DateTimeAnalysisUtils(boolean isParam) {
        this.isParam = isParam;
    }

    private String value(Date date) {
        // A new format on each call, because SimpleDateFormat holds state. It formats in the JVM
        // default time zone.
        return isParam ? "?" : "{ts'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "'}";
    }

    private static boolean isOutside(String operater) {
        String op = operater == null ? "" : operater.trim();
        // The operator is trimmed and NOT IN ignores case, but "<>" and "!=" must match exactly. A
        // null operator counts as inside.
        return "<>".equals(op) || "!=".equals(op) || "NOT IN".equalsIgnoreCase(op);
    }

    public String getUnaryString(String fieldName, String compareType, Date date) {
        // compareType goes into the text verbatim as the SQL operator.
        return String.format("%s %s %s", fieldName, compareType, value(date));
    }

    public QFilter getUnaryQFilter(String fieldName, String compareType, Date date) {
        // The QFilter always carries the date itself, whether or not isParam is set.
        return new QFilter(fieldName, compareType, date);
    }

    public String getCompareDateTimeString(String fieldName, String operater, Date start, Date finish) {
        if (isOutside(operater)) {
            // For start S and finish F, a value equal to F matches this form but not the inside
            // one, and a value equal to S matches only the inside one.
            return String.format("(%s < %s OR %s >= %s)", fieldName, value(start), fieldName, value(finish));
        }
        return String.format("(%s >= %s AND %s < %s)", fieldName, value(start), fieldName, value(finish));
    }

    public QFilter getCompareDateTimeQFilter(String fieldName, String operater, Date start, Date finish) {
        if (isOutside(operater)) {
            return new QFilter(fieldName, "<", start).or(new QFilter(fieldName, ">=", finish));
        }
        return new QFilter(fieldName, ">=", start).and(new QFilter(fieldName, "<", finish));
    }
}
