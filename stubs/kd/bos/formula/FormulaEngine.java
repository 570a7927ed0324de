// Stand-in for the platform's formula engine entry points: parse, list variables, execute.
package kd.bos.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.ExprParser;
import kd.bos.formula.excel.MapExecuteContext;
import kd.bos.formula.excel.UDFunction;

public class FormulaEngine {

    private FormulaEngine() {
    }

    /** Parses the formula; bad syntax throws. */
    public static Expr parseFormula(String formula) {
        return ExprParser.parse(formula);
    }

    /** The variable names of the formula, each once, in order of appearance; none for a blank one. */
    public static String[] extractVariables(String formula) {
        if (formula == null || formula.trim().isEmpty()) {
            return new String[0];
        }
        List<String> vars = new ArrayList<>();
        parseFormula(formula).accept(e -> {
            if (e instanceof Expr.Symbol && !vars.contains(((Expr.Symbol) e).getName())) {
                vars.add(((Expr.Symbol) e).getName());
            }
        });
        return vars.toArray(new String[0]);
    }

    /** Runs a parsed expression with these variable values and user-defined functions. */
    public static Object execExcelFormula(Expr expr, Map<String, Object> values, UDFunction[] functions) {
        MapExecuteContext ctx = new MapExecuteContext(values);
        if (functions != null) {
            for (UDFunction f : functions) {
                ctx.addFunction(f);
            }
        }
        return expr.execute(ctx);
    }

    public static Object execExcelFormula(String formula, Map<String, Object> values) {
        return execExcelFormula(parseFormula(formula), values, null);
    }
}
