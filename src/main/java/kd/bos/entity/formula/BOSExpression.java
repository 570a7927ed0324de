/*
 * Parses a formula string once and keeps the parse tree together with the variable names and
 * user-function names it references, so evaluators such as CalcExprParser can run it repeatedly
 * without parsing it again. All the work happens in the constructor, and a failure while parsing
 * or visiting is captured in an error flag and message instead of being thrown.
 */
package kd.bos.entity.formula;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.function.UDFunctionVisitor;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.MapExecuteContext;
import kd.bos.formula.excel.VerifyVisitor;
import kd.sdk.annotation.SdkPublic;

/**@
 * BOS公式表达式，包装表达式解析结构
 */
@SdkPublic
public class BOSExpression {

    private String expression;

    private Expr expr;

    // 变量名
    private Set<String> vars = new HashSet<>();
    // 调用的用户函数名
    private Set<String> funcs = new HashSet<>();

    private boolean error;
    private String errMessage;

    public BOSExpression(String expression){
        this.expression = expression;

        // A blank expression leaves expr null and both sets empty with no error flag, which the
        // evaluator treats as nothing to compute.
        if (StringUtils.isBlank(this.expression)) {
            return;
        }

        try {

            this.expr = FormulaEngine.parseFormula(this.expression);
            // 解析所有变量
            VerifyVisitor varVisitor = new VerifyVisitor(new MapExecuteContext());
            this.expr.accept(varVisitor);
            vars.addAll(varVisitor.getInvalidSymboList());

            // 解析所有函数
            UDFunctionVisitor funVisitor = new UDFunctionVisitor();
            this.expr.accept(funVisitor);
            funcs.addAll(funVisitor.getFuncNames());

        } catch (Throwable exp) {
            this.error = true;
            this.errMessage = exp.getMessage();
        }

    }

    /**
     * 获取原始表达式字符串
     * @return
     */
    public String getExpression() {
        return expression;
    }

    /**
     * 获取表达式解析结构
     * @return
     */
    public Expr getExpr() {
        return expr;
    }

    /**
     * 获取变量列表
     * @return
     */
    public Set<String> getVars() {
        return vars;
    }

    /**
     * 获取函数列表
     * @return
     */
    public Set<String> getFuncs() {
        return funcs;
    }

    /**
     * 表达式解析是否有异常
     * @return
     */
    public boolean isError() {
        return error;
    }

    /**
     * 获取异常信息
     * @return
     */
    public String getErrMessage() {
        return errMessage;
    }

    @Override
    public String toString() {
        // When error is set this returns the exception message, which can be null if the exception
        // carried none.
        return error ? this.errMessage : this.expression;
    }
}
