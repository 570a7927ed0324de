// Stand-in for the platform's formula engine: a visitor over parsed expression nodes.
package kd.bos.formula.excel;

public interface Visitor {

    void visit(Expr expr);
}
