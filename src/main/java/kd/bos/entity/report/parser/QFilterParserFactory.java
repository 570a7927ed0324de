/*
 * Resolves a compare type to an IParser in two steps. The trimmed text is first looked up among
 * CompareTypeEnum ids and mapped through byCompareType; otherwise it is read as an operator. Both
 * routes end in byOperator, which returns a lambda that reads the item's property name and value
 * only when it is applied. No state is shared, so one parser can serve any number of items.
 */
package kd.bos.entity.report.parser;

import java.util.Collection;
import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilterHint;

/**
 * Chooses how a report filter item (e.g. a column-header filter) becomes a QFilter. The compare type
 * is a compare-type id (CompareTypeEnum, e.g. "67" equal, "59" starts with) or an operator ("=",
 * "like", "in", ...). Text patterns put the wildcards (several values are OR-ed), empty checks need
 * no value, "between" takes the first and last value, and "=" or "<>" with several values become
 * in / not in.
 */
public final class QFilterParserFactory {

    private QFilterParserFactory() {
    }

    public static IParser createQFilterProcessor(String compareType) {
        // A null compare type means plain equality. Only surrounding spaces are dropped before the
        // id lookup, so " 67 " still matches id "67".
        String key = compareType == null ? "=" : compareType.trim();
        for (CompareTypeEnum ct : CompareTypeEnum.values()) {
            if (ct.getId().equals(key)) {
                return byCompareType(ct);
            }
        }
        // Collapsing runs of whitespace and lower-casing lets "NOT   LIKE" reach the "not like"
        // case.
        return byOperator(key.replaceAll("\\s+", " ").toLowerCase());
    }

    private static IParser byCompareType(CompareTypeEnum ct) {
        switch (ct.getValue()) {
            case "ISNULL":
                return byOperator("is null");
            case "NOTISNULL":
                return byOperator("is not null");
            case "LEFTLIKE":
                return byOperator("startwith");
            case "RIGHTLIKE":
                return byOperator("endwith");
            case "BETWEEN":
                return item -> {
                    List<Object> v = QFilter.toValueList(item.getValue());
                    // Only the first and last values are used, so [1, 5, 9] gives >= 1 and <= 9. A
                    // single value v gives >= v and <= v, and an empty list makes get(0) throw.
                    return new QFilter(item.getPropName(), ">=", v.get(0)).and(new QFilter(item.getPropName(), "<=", v.get(v.size() - 1)));
                };
            default:
                break;
        }
        // Field-to-field compares and types backed by their own class have no plain value form, so
        // they fail here rather than build an unrelated filter.
        if (ct.isFieldCompare() || ct.getClassName() != null) {
            throw new IllegalArgumentException("Compare type " + ct.getId() + " (" + ct.getValue() + ") has no value filter for a report item");
        }
        String op = ct.getOperate().toLowerCase();
        // The status compares map to "=" and "<>", and every other operate passes on lower-cased,
        // reaching compare unless it names a like or null case.
        return byOperator("statusequalto".equals(op) ? "=" : "statusunequalto".equals(op) ? "<>" : op);
    }

    private static IParser byOperator(String op) {
        switch (op) {
            case "like":
            case "contains":
                return item -> like(item, "like", QFilterHint.CONTAINS);
            case "not like":
            case "notcontains":
                return item -> like(item, "not like", QFilterHint.NOT_CONTAINS);
            case "startwith":
                return item -> like(item, "like", QFilterHint.STARTWITH);
            case "endwith":
                return item -> like(item, "like", QFilterHint.ENDWITH);
            case "is null":
                return item -> QFilter.isNull(item.getPropName());
            case "is not null":
                return item -> QFilter.isNotNull(item.getPropName());
            default:
                return item -> compare(item, op);
        }
    }

    /** One like condition per value; several values are OR-ed ("not like" ones AND-ed). */
    private static QFilter like(FilterItemInfo item, String op, QFilterHint hint) {
        QFilter result = null;
        for (Object v : QFilter.toValueList(item.getValue())) {
            QFilter f = new QFilter(item.getPropName(), op, v, hint);
            // With values a and b, "like" gives (like a) OR (like b), while "not like" requires
            // both to hold. An empty value list leaves the result null.
            result = result == null ? f : "like".equals(op) ? result.or(f) : result.and(f);
        }
        return result;
    }

    private static QFilter compare(FilterItemInfo item, String op) {
        Object value = item.getValue();
        // With "=" and [1, 2] the operator becomes "in", and with "<>" it becomes "not in". An
        // empty collection also takes this branch, and other operators keep the whole collection.
        if (value instanceof Collection && ((Collection<?>) value).size() != 1) {
            if ("=".equals(op)) {
                op = "in";
            } else if ("<>".equals(op) || "!=".equals(op)) {
                op = "not in";
            }
        } else if (value instanceof Collection && !op.endsWith("in")) {
            value = ((Collection<?>) value).iterator().next();
        }
        return new QFilter(item.getPropName(), op, value);
    }
}
