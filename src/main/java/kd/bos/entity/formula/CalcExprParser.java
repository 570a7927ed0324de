/*
 * Evaluates formula expressions against row data: variable values are gathered into a
 * name-to-value map through VarValueParser, the referenced user functions are built from a
 * function library by ExprFuncCreator, and FormulaEngine executes the parse tree with both. The
 * ExpressionParameter entry point first positions the RowDataModel on the active row and then
 * delegates to the BOSExpression overload, which reuses a pre-parsed expression; the String
 * overload parses on every call. On success a trace span is recorded only when realtime tracing is
 * on; on failure one is always recorded before the exception is rethrown.
 */
package kd.bos.entity.formula;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.ExprFuncCreator;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.UDFunctionVisitor;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.Expr;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CalcExprParser {

    private static final String SPAN_TYPE_FORMULA = "formula";

    private static final String SPAN_NAME_GETEXPRESSIONVALUE = "CalcExprParser.getExpressionValue";

    private static final String SPAN_PARAM_EXPRESSION = "expression";

    private static final String SPAN_PARAM_CTX = "ctx";

    private static final String SPAN_PARAM_RESULT = "result";

    /**@
     * 计算表达式值
     * @param calcParameter
     * @return 值
     */
    public static Object getExpressionValue(ExpressionParameter calcParameter) {

        // A blank expression yields Boolean.TRUE here, whereas the other two overloads return null
        // for blank or missing input.
        if (StringUtils.isBlank(calcParameter.getExpression())) {
            return Boolean.TRUE;
        }

        RowDataModel rowModel = calcParameter.getRowModel();
        // Must come before evaluation: variable handlers read the model's active row, so without
        // this the formula would see whichever row was set last.
        rowModel.setRowContext(calcParameter.getActiveRow(), calcParameter.getRowIndex());

        BOSExpressionContext expContext = new BOSExpressionContext(rowModel);

        // A null library on the parameter falls back to the shared FunctionManage.get() instance.
        FunctionManage funcLib = calcParameter.getFcunLib() == null ? FunctionManage.get() : calcParameter.getFcunLib();

        // 构造表达式上下
        return getExpressionValue(calcParameter.getBOSExpression(), expContext, funcLib);
    }

    /**@
     * 根据公式表达式和表达式中物模型实际字段值，获取表达值的值
     *
     * @param expression 表达式
     * @param expContext 表达式上下文
     *
     * @return 值
     */
    public static Object getExpressionValue(String expression, ExpressionContext expContext, FunctionManage funcLib) {
        if (StringUtils.isBlank(expression)) {
            return null;
        }

        Expr expr = FormulaEngine.parseFormula(expression);

        // 获取表达式中的所有变量名
        String[] vars = FormulaEngine.extractVariables(expression);
        // Sorting makes variables resolve in alphabetical order, so the context lookups, and any
        // handler caching they trigger in the row model, run in a fixed sequence; the HashMap
        // itself keeps no order.
        Arrays.sort(vars);
        Map<String, Object> ctx = new HashMap<>(vars.length);

        for (int i = 0; i < vars.length; i++) {

            String var = vars[i];
            ctx.put(var, VarValueParser.getVarValue(var, expContext));
        }

        // 获取表达式中调用的所有函数
        UDFunctionVisitor funVisitor = new UDFunctionVisitor();
        expr.accept(funVisitor);

        Set<String> funcs = new HashSet<>();
        funcs.addAll(funVisitor.getFuncNames());

        // 构造函数调用变量
        BOSUDFunction[] functions = ExprFuncCreator.createUDFunctions(funcs, funcLib, expContext);

        try {
            Object result = FormulaEngine.execExcelFormula(expr, ctx, functions);

            if(EntityTracer.isRealtime()) {
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_FORMULA, SPAN_NAME_GETEXPRESSIONVALUE);){
                    span.addTag(SPAN_PARAM_EXPRESSION, expression);
                    span.addLocaleTag(SPAN_PARAM_CTX, ctx);
                    span.addLocaleTag(SPAN_PARAM_RESULT, result);
                }
            }

            return result;
        }catch(RuntimeException e) {
            // On failure a span is created whatever the realtime setting is, the exception is
            // recorded on it, and the same exception is rethrown so callers still see the original
            // error.
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_FORMULA, SPAN_NAME_GETEXPRESSIONVALUE);){
                span.addLocaleTag(SPAN_PARAM_EXPRESSION, expression);
                span.addLocaleTag(SPAN_PARAM_CTX, ctx);
                span.throwException(e);
                throw e;
            }
        }
    }

    /**
     * 根据BOS公式表达式和表达式中物模型实际字段值，获取表达值的值
     *
     * @param expression 表达式
     * @param expContext 表达式上下文
     *
     * @return 值
     */
    public static Object getExpressionValue(BOSExpression expression, ExpressionContext expContext, FunctionManage funcLib) {

        // A null BOSExpression, or one whose parse produced no tree (blank text or a parse
        // failure), returns null without touching the context.
        if (expression == null || expression.getExpr() == null) {
            return null;
        }

        // 构造表达式上下文
        Map<String, Object> ctx = VarValueParser.getVarValues(expression, expContext);
        // 构造函数调用变量
        BOSUDFunction[] functions = ExprFuncCreator.createUDFunctions(expression.getFuncs(), funcLib, expContext);

        try {
            Object result = FormulaEngine.execExcelFormula(expression.getExpr(), ctx, functions);

            // 链路追踪
            if(EntityTracer.isRealtime()) {
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_FORMULA, SPAN_NAME_GETEXPRESSIONVALUE);){
                    span.addTag(SPAN_PARAM_EXPRESSION, expression.getExpression());
                    span.addLocaleTag(SPAN_PARAM_CTX, ctx);
                    span.addLocaleTag(SPAN_PARAM_RESULT, result);
                }
            }
            return result;
        }catch(RuntimeException e) {
            // 异常跟踪
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_FORMULA, SPAN_NAME_GETEXPRESSIONVALUE);){
                // Here the BOSExpression object itself is tagged; its toString gives the
                // expression text, or the error message if parsing had failed.
                span.addLocaleTag(SPAN_PARAM_EXPRESSION, expression);
                span.addLocaleTag(SPAN_PARAM_CTX, ctx);
                span.throwException(e);
                throw e;
            }
        }
    }

    /**@
     * 获取参与表达式计算的成员属性值，如果是二层引用实体.多语实体的的字段，特殊处理
     * @param row 实体模型数据行对象
     * @param var 变量或成员标识
     * @param rowIndex 行索引
     * @return 成员属性值
     */
    public static Object getModelValue(RowDataModel row, String var, int rowIndex) {
        // Handles a two-part name: for "material.name" the row's "material" value at rowIndex is
        // read as a DynamicObject and its "name" property is returned, and a null reference gives
        // null. Only the first two dot-separated parts are used.
        if (var.contains(".")) {
            String[] flds = var.split("\\.");
            DynamicObject obj = (DynamicObject)row.get(flds[0], rowIndex);
            if (obj != null) {
                return obj.get(flds[1]);
            } else {
                return null;
            }
        } else {
            // Reads through the row model's IDataModel, so this needs a RowDataModel built with a
            // data model.
            return row.get(var, rowIndex);
        }
    }

    /**@
     * 获取表达式中使用的变量字段名称
     * @param expression 表达式
     * @return 字段名称
     */
    public static String[] getExprVariables(String expression) {
        return FormulaEngine.extractVariables(expression);
    }
}
