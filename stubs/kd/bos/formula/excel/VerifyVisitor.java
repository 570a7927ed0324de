// Stand-in for the platform's formula engine: collects the variables of an expression that the
// given context cannot resolve.
package kd.bos.formula.excel;

import java.util.ArrayList;
import java.util.List;

public class VerifyVisitor implements Visitor {

    private final MapExecuteContext ctx;
    private final List<String> invalidSymbols = new ArrayList<>();

    public VerifyVisitor(MapExecuteContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void visit(Expr expr) {
        if (expr instanceof Expr.Symbol) {
            String name = ((Expr.Symbol) expr).getName();
            if (!ctx.containsVariable(name) && !invalidSymbols.contains(name)) {
                invalidSymbols.add(name);
            }
        }
    }

    /** The unresolved variable names, each once, in order of appearance. */
    public List<String> getInvalidSymboList() {
        return invalidSymbols;
    }
}
