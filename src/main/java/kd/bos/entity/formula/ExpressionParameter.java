/*
 * Carries everything one evaluation needs: the expression as text and as a pre-parsed
 * BOSExpression, the RowDataModel, an optional function library, and the active row and row index
 * that CalcExprParser copies into the row model before evaluating. Callers set the row position
 * with the setters before each evaluation.
 */
package kd.bos.entity.formula;

import kd.bos.entity.function.FunctionManage;
import kd.sdk.annotation.SdkPublic;

/**@
 * 表达式计算所需参数，包含表达式，数据模型，行信息以及函数库
 */
@SdkPublic
public class ExpressionParameter {

    private Object activeRow;
    /**
     * Defaults to 0, not the -1 that RowDataModel starts with, so an index that was never set is
     * passed on as 0.
     */
    private int rowIndex;

    private String expression;

    private BOSExpression bosExpression;

    private RowDataModel rowDataModel;

    /**
     * Null means CalcExprParser falls back to FunctionManage.get().
     */
    private FunctionManage fcunLib;


    public ExpressionParameter(String express, RowDataModel rowDataModel) {
        this.expression = express;
        this.rowDataModel = rowDataModel;

        // The string constructors parse at once; a bad expression does not throw here but is
        // recorded in the BOSExpression's error state.
        this.bosExpression = new BOSExpression(express);
    }

    public ExpressionParameter(String express, RowDataModel rowDataModel, FunctionManage fcunLib) {
        this(express, rowDataModel);
        this.fcunLib = fcunLib;
    }

    public ExpressionParameter(BOSExpression express, RowDataModel rowDataModel, FunctionManage fcunLib) {
        // Reuses the caller's already parsed expression and takes the text from it; a null
        // argument fails here.
        this.expression = express.getExpression();
        this.bosExpression = express;
        this.rowDataModel = rowDataModel;

        this.fcunLib = fcunLib;
    }

    /**
     * 获取表达式
     * @return
     */
    public String getExpression() {
        return this.expression;
    }

    /**
     * 获取BOSExpression
     * @return
     */
    public BOSExpression getBOSExpression() {
        return this.bosExpression;
    }

    /**
     * 获取数据行模型
     * @return
     */
    public RowDataModel getRowModel() {
        return this.rowDataModel;
    }

    /**
     * 获取当前参考行
     * @return
     */
    public Object getActiveRow() {
        return this.activeRow;
    }

    /**
     * 设置当前活动行（参考行）
     * @param activeRow
     */
    public void setActiveRow(Object activeRow) {
        this.activeRow = activeRow;
    }

    /**
     * 获取当前参考行的索引
     * @return
     */
    public int getRowIndex() {
        return this.rowIndex;
    }

    /**
     * 设置当前行索引（参考行）
     * @param rowIndex
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * 获取函数库
     * @return
     */
    public FunctionManage getFcunLib() {
        return this.fcunLib;
    }

    /**
     * 设置函数库
     * @param funcLib
     */
    public void setFcunLib(FunctionManage funcLib) {
        this.fcunLib = funcLib;
    }

}
