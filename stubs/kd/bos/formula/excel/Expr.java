// Stand-in for the platform's formula engine: a parsed expression node. Numbers are BigDecimal
// (division keeps 10 decimals), strings, booleans, dates (java.util.Date) and null are values.
package kd.bos.formula.excel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class Expr {

    /** Visits this node first, then every nested node. */
    public void accept(Visitor visitor) {
        visitor.visit(this);
        for (Expr child : children()) {
            child.accept(visitor);
        }
    }

    protected List<Expr> children() {
        return List.of();
    }

    public abstract Object execute(MapExecuteContext ctx);

    // ---- nodes -------------------------------------------------------------------------------

    static final class Literal extends Expr {
        private final Object value;
        private final String text;

        Literal(Object value, String text) {
            this.value = value;
            this.text = text;
        }

        @Override
        public Object execute(MapExecuteContext ctx) {
            return value;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** A variable: a field name, possibly with dots ("entry.qty"). */
    public static final class Symbol extends Expr {
        private final String name;

        Symbol(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public Object execute(MapExecuteContext ctx) {
            return ctx.getValue(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static final class Unary extends Expr {
        private final String op;
        private final Expr operand;

        Unary(String op, Expr operand) {
            this.op = op;
            this.operand = operand;
        }

        @Override
        protected List<Expr> children() {
            return List.of(operand);
        }

        @Override
        public Object execute(MapExecuteContext ctx) {
            Object v = operand.execute(ctx);
            return "-".equals(op) ? toNumber(v).negate() : !toBoolean(v);
        }

        @Override
        public String toString() {
            return ("-".equals(op) ? "-" : "not ") + operand;
        }
    }

    static final class Binary extends Expr {
        private final String op;
        private final Expr left;
        private final Expr right;

        Binary(String op, Expr left, Expr right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        protected List<Expr> children() {
            return List.of(left, right);
        }

        @Override
        public Object execute(MapExecuteContext ctx) {
            switch (op) {
                case "and":
                    return toBoolean(left.execute(ctx)) && toBoolean(right.execute(ctx));
                case "or":
                    return toBoolean(left.execute(ctx)) || toBoolean(right.execute(ctx));
                default:
                    return apply(op, left.execute(ctx), right.execute(ctx));
            }
        }

        @Override
        public String toString() {
            return "(" + left + " " + op + " " + right + ")";
        }
    }

    // ---- value rules -------------------------------------------------------------------------

    static Object apply(String op, Object a, Object b) {
        switch (op) {
            case "&":
                return text(a) + text(b);
            case "+":
                if (a instanceof Date && isNumeric(b)) {
                    return addDays((Date) a, toNumber(b));
                }
                if ((a instanceof String && !isNumeric(a)) || (b instanceof String && !isNumeric(b))) {
                    return text(a) + text(b);
                }
                return toNumber(a).add(toNumber(b));
            case "-":
                if (a instanceof Date && b instanceof Date) {
                    return BigDecimal.valueOf(((Date) a).getTime() - ((Date) b).getTime())
                            .divide(BigDecimal.valueOf(86400000L), 10, RoundingMode.HALF_UP);
                }
                if (a instanceof Date) {
                    return addDays((Date) a, toNumber(b).negate());
                }
                return toNumber(a).subtract(toNumber(b));
            case "*":
                return toNumber(a).multiply(toNumber(b));
            case "/":
                BigDecimal d = toNumber(b);
                if (d.signum() == 0) {
                    throw new ArithmeticException("#DIV/0!");
                }
                return toNumber(a).divide(d, 10, RoundingMode.HALF_UP);
            case "%":
                return toNumber(a).remainder(toNumber(b));
            case "^":
                return BigDecimal.valueOf(Math.pow(toNumber(a).doubleValue(), toNumber(b).doubleValue()));
            case "=":
                return compare(a, b) == 0;
            case "<>":
                return compare(a, b) != 0;
            case "<":
                return compare(a, b) < 0;
            case "<=":
                return compare(a, b) <= 0;
            case ">":
                return compare(a, b) > 0;
            case ">=":
                return compare(a, b) >= 0;
            default:
                throw new IllegalStateException("Unknown operator " + op);
        }
    }

    /**
     * Compares two values: numbers by value, dates by time, booleans and strings as such. A null
     * beside a number counts as 0, beside a string as "". Values that cannot be ordered are unequal.
     */
    static int compare(Object a, Object b) {
        if (a == null && b == null) {
            return 0;
        }
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            int sign = a == null ? -1 : 1;
            if (isNumeric(other) && !(other instanceof String)) {
                return sign * toNumber(other).signum();
            }
            if (other instanceof String) {
                return sign * (((String) other).isEmpty() ? 0 : 1);
            }
            return a == null ? -1 : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return Long.compare(toDate(a).getTime(), toDate(b).getTime());
        }
        if (isNumeric(a) && isNumeric(b)) {
            return toNumber(a).compareTo(toNumber(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return toBoolean(a) == toBoolean(b) ? 0 : (toBoolean(a) ? 1 : -1);
        }
        return text(a).compareTo(text(b));
    }

    static boolean isNumeric(Object v) {
        if (v instanceof Number) {
            return true;
        }
        if (v instanceof String) {
            try {
                new BigDecimal(((String) v).trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /** A value as a number: null and "" are 0, booleans 1 / 0. */
    static BigDecimal toNumber(Object v) {
        if (v == null) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("#VALUE! not a number: " + v);
        }
    }

    static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v == null) {
            return false;
        }
        if (v instanceof Number) {
            return toNumber(v).signum() != 0;
        }
        String s = v.toString().trim();
        if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return Boolean.parseBoolean(s);
        }
        throw new IllegalArgumentException("#VALUE! not a boolean: " + v);
    }

    static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        return v.toString();
    }

    /** A date, or a string written "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss". */
    static Date toDate(Object v) {
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v != null) {
            String s = v.toString().trim();
            try {
                return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
            } catch (ParseException e) {
                // falls through to the error below
            }
        }
        throw new IllegalArgumentException("#VALUE! not a date: " + v);
    }

    private static Date addDays(Date date, BigDecimal days) {
        return new Date(date.getTime() + days.multiply(BigDecimal.valueOf(86400000L)).longValue());
    }
}
