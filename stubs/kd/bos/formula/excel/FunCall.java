// Stand-in for the platform's formula engine: a function call. User-defined functions of the
// context come first; otherwise the engine's own functions (IF, AND, OR, ISNULL, ROUND, ABS,
// MAX, MIN, SUM, LEN, CONCATENATE, TODAY, NOW, DATE, YEAR, MONTH, DAY).
package kd.bos.formula.excel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

public class FunCall extends Expr {

    private final String name;
    private final Expr[] params;

    public FunCall(String name, Expr[] params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Expr[] getParams() {
        return params;
    }

    @Override
    protected List<Expr> children() {
        return Arrays.asList(params);
    }

    @Override
    public Object execute(MapExecuteContext ctx) {
        UDFunction udf = ctx.getFunction(name);
        if (udf != null) {
            return udf.call(Arrays.stream(params).map(p -> p.execute(ctx)).toArray());
        }
        String fn = name.toUpperCase();
        if ("IF".equals(fn)) {
            check(2, 3);
            if (toBoolean(params[0].execute(ctx))) {
                return params[1].execute(ctx);
            }
            return params.length > 2 ? params[2].execute(ctx) : Boolean.FALSE;
        }
        Object[] v = Arrays.stream(params).map(p -> p.execute(ctx)).toArray();
        switch (fn) {
            case "AND":
                return Arrays.stream(v).allMatch(Expr::toBoolean);
            case "OR":
                return Arrays.stream(v).anyMatch(Expr::toBoolean);
            case "ISNULL":
                check(1, 1);
                return v[0] == null || (v[0] instanceof String && ((String) v[0]).trim().isEmpty());
            case "ROUND":
                check(1, 2);
                return toNumber(v[0]).setScale(v.length > 1 ? toNumber(v[1]).intValue() : 0, RoundingMode.HALF_UP);
            case "ABS":
                check(1, 1);
                return toNumber(v[0]).abs();
            case "MAX":
            case "MIN":
                check(1, Integer.MAX_VALUE);
                BigDecimal r = toNumber(v[0]);
                for (Object o : v) {
                    BigDecimal n = toNumber(o);
                    r = "MAX".equals(fn) ? r.max(n) : r.min(n);
                }
                return r;
            case "SUM":
                return Arrays.stream(v).map(Expr::toNumber).reduce(BigDecimal.ZERO, BigDecimal::add);
            case "LEN":
                check(1, 1);
                return BigDecimal.valueOf(text(v[0]).length());
            case "CONCATENATE":
                return Arrays.stream(v).map(Expr::text).collect(Collectors.joining());
            case "TODAY":
            case "NOW":
                check(0, 0);
                Calendar now = Calendar.getInstance();
                if ("TODAY".equals(fn)) {
                    now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    now.set(Calendar.MILLISECOND, 0);
                }
                return now.getTime();
            case "DATE":
                check(3, 3);
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(toNumber(v[0]).intValue(), toNumber(v[1]).intValue() - 1, toNumber(v[2]).intValue());
                return c.getTime();
            case "YEAR":
            case "MONTH":
            case "DAY":
                check(1, 1);
                Calendar d = Calendar.getInstance();
                d.setTime(toDate(v[0]));
                int part = "YEAR".equals(fn) ? d.get(Calendar.YEAR)
                        : "MONTH".equals(fn) ? d.get(Calendar.MONTH) + 1 : d.get(Calendar.DAY_OF_MONTH);
                return BigDecimal.valueOf(part);
            default:
                throw new IllegalArgumentException("#NAME? unknown function: " + name);
        }
    }

    private void check(int min, int max) {
        if (params.length < min || params.length > max) {
            throw new IllegalArgumentException("Wrong number of arguments for " + name + ": " + params.length);
        }
    }

    @Override
    public String toString() {
        return name + "(" + Arrays.stream(params).map(Expr::toString).collect(Collectors.joining(",")) + ")";
    }
}
