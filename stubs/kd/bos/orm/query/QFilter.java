// Stand-in for the ORM's query condition: property, compare operator and value, with nested AND/OR conditions.
// It prints itself, round-trips through a JSON string and renders a parameterised where-clause (toParameterSql).
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String AND = "AND";
    public static final String OR = "OR";
    /** Internal operator of emptyOrNotExists: null, blank or zero. */
    private static final String IS_EMPTY = "is empty";
    private static final Set<String> OPERATORS = new LinkedHashSet<>(Arrays.asList("=", "<>", "!=", ">", ">=", "<", "<=",
            "in", "not in", "like", "not like", "is null", "is not null", "not exists", IS_EMPTY));
    private static final Pattern EXPRESSION = Pattern.compile("^\\s*(\\S+)\\s+(.+?)\\s+(\\S+)\\s*$");

    private String property;
    private String cp;
    private Object value;
    private QFilterHint hint;
    /** of(): the value is the name of another field, not a literal. */
    private boolean fieldCompare;
    private final List<QFilterNest> nests = new ArrayList<>();

    /** A condition joined to its owner by AND or OR, in the order added. */
    public static final class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    public QFilter(String property, String cp, Object value, QFilterHint hint) {
        if (property == null || property.trim().isEmpty())
            throw new IllegalArgumentException("QFilter needs a property");
        this.property = property.trim();
        this.cp = normalize(cp);
        this.value = value;
        this.hint = hint;
    }

    private static String normalize(String cp) {
        String op = cp == null ? "" : cp.trim().replaceAll("\\s+", " ").toLowerCase();
        if ("==".equals(op))
            op = "=";
        if (op.startsWith("status")) // the combo compare types' "StatusEqualto" / "StatusUnequalto"
            op = "statusequalto".equals(op) ? "=" : "statusunequalto".equals(op) ? "<>" : op;
        if (!OPERATORS.contains(op))
            throw new IllegalArgumentException("QFilter: unsupported compare operator '" + cp + "'");
        return op;
    }

    /** A field-to-field condition "field op otherField". */
    public static QFilter of(String expression) {
        Matcher m = EXPRESSION.matcher(expression == null ? "" : expression);
        if (!m.matches())
            throw new IllegalArgumentException("QFilter.of: expected 'field op field', got '" + expression + "'");
        QFilter filter = new QFilter(m.group(1), m.group(2), m.group(3));
        if (filter.cp.contains("null") || filter.cp.contains("exists") || filter.cp.contains("in"))
            throw new IllegalArgumentException("QFilter.of: '" + filter.cp + "' does not compare two fields");
        filter.fieldCompare = true;
        return filter;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    /** No row exists under the entry / reference path. */
    public static QFilter notExists(String subPath) {
        return new QFilter(subPath, "not exists", null);
    }

    /** The property is null, blank or zero - which is also the case when the entry row holding it does not exist. */
    public static QFilter emptyOrNotExists(String property) {
        return new QFilter(property, IS_EMPTY, null);
    }

    public static QFilter notInContainsEmpty(String property, Object values) {
        return new QFilter(property, "not in", values).or(isNull(property));
    }

    public static QFilter notEqualsContainsEmpty(String property, Object value) {
        return new QFilter(property, "<>", value).or(isNull(property));
    }

    public static QFilter notLikeContainsEmpty(String property, Object value) {
        return new QFilter(property, "not like", value, QFilterHint.NOT_CONTAINS).or(isNull(property));
    }

    /** A new filter: a copy of a AND a copy of b. */
    public static QFilter and(QFilter a, QFilter b) {
        return combine(a, b, AND);
    }

    public static QFilter or(QFilter a, QFilter b) {
        return combine(a, b, OR);
    }

    private static QFilter combine(QFilter a, QFilter b, String op) {
        if (a == null)
            return b == null ? null : b.copy();
        QFilter result = a.copy();
        if (b != null)
            result.nests.add(new QFilterNest(op, b.copy()));
        return result;
    }

    /** Joins q to this filter in place; returns this. */
    public QFilter and(QFilter q) {
        if (q != null)
            nests.add(new QFilterNest(AND, q));
        return this;
    }

    public QFilter or(QFilter q) {
        if (q != null)
            nests.add(new QFilterNest(OR, q));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter copy() {
        QFilter c = new QFilter(property, cp, copyValue(value), hint);
        c.fieldCompare = fieldCompare;
        for (QFilterNest nest : nests)
            c.nests.add(new QFilterNest(nest.op, nest.filter.copy()));
        return c;
    }

    private static Object copyValue(Object v) {
        if (v instanceof Set)
            return new LinkedHashSet<>((Set<?>) v);
        if (v instanceof Collection)
            return new ArrayList<>((Collection<?>) v);
        if (v instanceof Object[])
            return ((Object[]) v).clone();
        return v;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests() {
        return nests;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The like pattern or the plain value that the condition compares against. */
    private Object getComparedValue() {
        if (hint != null && value != null && cp.contains("like"))
            return hint.pattern(value);
        return value;
    }

    /** The values of an in / not in condition (or the single value) as a list. */
    public static List<Object> toValueList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection)
            list.addAll((Collection<?>) v);
        else if (v instanceof Object[])
            list.addAll(Arrays.asList((Object[]) v));
        else if (v != null && v.getClass().isArray())
            for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++)
                list.add(java.lang.reflect.Array.get(v, i));
        else
            list.add(v);
        return list;
    }

    // ---------------------------------------------------------------- printing

    @Override
    public String toString() {
        return render(p -> p, null);
    }

    /**
     * Renders the where-clause with '?' for every value, appending the values to params in order (like values carry
     * their wildcards). columnOf maps a property path (e.g. "entry.material.number", "entry.id") to its SQL column.
     * "not exists sub" is rendered as the column of "sub.id" being null (the ORM joins outer).
     */
    public String toParameterSql(Function<String, String> columnOf, List<Object> params) {
        return render(columnOf, params);
    }

    private String render(Function<String, String> col, List<Object> params) {
        StringBuilder sb = new StringBuilder(renderSelf(col, params));
        String lastOp = null;
        for (QFilterNest nest : nests) {
            if (lastOp != null && !lastOp.equals(nest.op)) {
                sb.insert(0, '(').append(')');
            }
            sb.append(' ').append(nest.op).append(' ');
            String child = nest.filter.render(col, params);
            sb.append(nest.filter.nests.isEmpty() ? child : "(" + child + ")");
            lastOp = nest.op;
        }
        return sb.toString();
    }

    private String renderSelf(Function<String, String> col, List<Object> params) {
        String c = col.apply(property);
        switch (cp) {
            case "is null":
            case "is not null":
                return c + " " + cp.toUpperCase();
            case "not exists":
                return col.apply(property + ".id") + " IS NULL";
            case IS_EMPTY:
                return params == null ? c + " IS EMPTY"
                        : "(" + c + " IS NULL OR TRIM(CAST(" + c + " AS VARCHAR)) IN ('', '0'))";
            case "in":
            case "not in": {
                List<Object> values = toValueList(value);
                if (values.isEmpty())
                    return "in".equals(cp) ? "1 = 0" : "1 = 1";
                StringBuilder sb = new StringBuilder(c).append(' ').append(cp.toUpperCase()).append(" (");
                for (int i = 0; i < values.size(); i++) {
                    sb.append(i == 0 ? "" : ",").append(params == null ? literal(values.get(i)) : "?");
                    if (params != null)
                        params.add(values.get(i));
                }
                return sb.append(')').toString();
            }
            default: {
                String op = "!=".equals(cp) ? "<>" : cp.toUpperCase();
                if (fieldCompare)
                    return c + " " + op + " " + col.apply(String.valueOf(value));
                Object v = getComparedValue();
                if (v == null)
                    return c + ("=".equals(cp) ? " IS NULL" : "<>".equals(op) ? " IS NOT NULL" : " " + op + " NULL");
                if (params == null)
                    return c + " " + op + " " + literal(v);
                params.add(v);
                return c + " " + op + " ?";
            }
        }
    }

    private static String literal(Object v) {
        if (v == null)
            return "null";
        if (v instanceof Number || v instanceof Boolean)
            return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
        if (v instanceof Date)
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        return "'" + v.toString().replace("'", "''") + "'";
    }

    // ---------------------------------------------------------------- serialising

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    public static QFilter fromSerializedString(String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        return fromJson(JSON.parseObject(text));
    }

    private JSONObject toJson() {
        JSONObject o = new JSONObject(true);
        o.put("p", property);
        o.put("cp", cp);
        o.put("v", encode(value));
        if (hint != null)
            o.put("h", hint.name());
        if (fieldCompare)
            o.put("f", true);
        if (!nests.isEmpty()) {
            JSONArray arr = new JSONArray();
            for (QFilterNest nest : nests) {
                JSONObject n = new JSONObject(true);
                n.put("op", nest.op);
                n.put("q", nest.filter.toJson());
                arr.add(n);
            }
            o.put("n", arr);
        }
        return o;
    }

    private static QFilter fromJson(JSONObject o) {
        QFilter q = new QFilter(o.getString("p"), o.getString("cp"), decode(o.getJSONObject("v")),
                o.containsKey("h") ? QFilterHint.valueOf(o.getString("h")) : null);
        q.fieldCompare = o.getBooleanValue("f");
        JSONArray arr = o.getJSONArray("n");
        if (arr != null)
            for (int i = 0; i < arr.size(); i++) {
                JSONObject n = arr.getJSONObject(i);
                q.nests.add(new QFilterNest(n.getString("op"), fromJson(n.getJSONObject("q"))));
            }
        return q;
    }

    private static JSONObject encode(Object v) {
        JSONObject o = new JSONObject(true);
        if (v == null) {
            o.put("t", "null");
        } else if (v instanceof Set || v instanceof Collection || v instanceof Object[]) {
            o.put("t", v instanceof Set ? "set" : v instanceof Object[] ? "array" : "list");
            JSONArray arr = new JSONArray();
            for (Object item : toValueList(v))
                arr.add(encode(item));
            o.put("v", arr);
        } else {
            String t;
            if (v instanceof Long) t = "long";
            else if (v instanceof Integer) t = "int";
            else if (v instanceof Short) t = "short";
            else if (v instanceof Byte) t = "byte";
            else if (v instanceof BigDecimal) t = "decimal";
            else if (v instanceof Double) t = "double";
            else if (v instanceof Float) t = "float";
            else if (v instanceof Boolean) t = "bool";
            else if (v instanceof java.sql.Timestamp) t = "timestamp";
            else if (v instanceof Date) t = "date";
            else t = "string";
            o.put("t", t);
            o.put("v", v instanceof Date ? String.valueOf(((Date) v).getTime()) : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString());
        }
        return o;
    }

    private static Object decode(JSONObject o) {
        if (o == null)
            return null;
        String t = o.getString("t");
        if ("set".equals(t) || "list".equals(t) || "array".equals(t)) {
            JSONArray arr = o.getJSONArray("v");
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++)
                items.add(decode(arr.getJSONObject(i)));
            return "set".equals(t) ? new LinkedHashSet<>(items) : "array".equals(t) ? items.toArray() : items;
        }
        String s = o.getString("v");
        switch (t) {
            case "null": return null;
            case "long": return Long.valueOf(s);
            case "int": return Integer.valueOf(s);
            case "short": return Short.valueOf(s);
            case "byte": return Byte.valueOf(s);
            case "decimal": return new BigDecimal(s);
            case "double": return Double.valueOf(s);
            case "float": return Float.valueOf(s);
            case "bool": return Boolean.valueOf(s);
            case "timestamp": return new java.sql.Timestamp(Long.parseLong(s));
            case "date": return new Date(Long.parseLong(s));
            default: return s;
        }
    }
}
