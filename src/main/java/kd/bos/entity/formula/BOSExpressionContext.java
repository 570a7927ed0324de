/*
 * Evaluation context that answers variable lookups from a RowDataModel and, once a batch result
 * map has been supplied, answers function calls from pre-computed results keyed by their call
 * parameters. Until setBatchRunResult is called it behaves as a plain non-batch context.
 */
package kd.bos.entity.formula;

import java.util.Map;

import kd.bos.entity.function.BatchFuncRunParam;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BOSExpressionContext implements ExpressionContext {

    private RowDataModel rowDataModel;
    private Map<BatchFuncRunParam, Object> batchCallResult;
    /**
     * Defaults to 10000, which replaces the interface default of 0 that marks non-batch mode.
     */
    private int batchResultMaxCount = 10000;

    public BOSExpressionContext(RowDataModel rowDataModel) {
        this.rowDataModel = rowDataModel;
    }

    @Override
    public Boolean tryGetValue(String key, OutValue<Object> value) {
        // Delegates entirely to the row model, so the active row currently set on it decides the
        // value.
        return rowDataModel.tryGetValue(key, value);
    }

    @Override
    public boolean tryGetBatchRunResult(BatchFuncRunParam funcParams, OutValue<Object> value) {
        // 未开启批量模式
        if (batchCallResult == null) {
            return false;
        }
        // 不存在预执行结果，属于批量模式下非循环内部调用，直接返回null
        if (!batchCallResult.containsKey(funcParams)) {
            return false;
        }
        value.set(batchCallResult.get(funcParams));
        return true;
    }

    /**
     * 获取RowDataModel对象
     * @return RowDataModel对象
     */
    public RowDataModel getRowDataModel() {
        return rowDataModel;
    }

    /**
     * 设置RowDataModel对象
     * @param rowDataModel
     */
    public void setRowDataModel(RowDataModel rowDataModel) {
        this.rowDataModel = rowDataModel;
    }

    /**
     * 设置批量函数执行结果
     * @param batchRunResult
     */
    public void setBatchRunResult(Map<BatchFuncRunParam, Object> batchRunResult) {
        this.batchCallResult = batchRunResult;
    }

    /**
     * 设置批量函数执行的结果MAP最大值
     *
     * @param batchResultMaxCount
     */
    public void setBatchResultMaxCount(int batchResultMaxCount) {
        this.batchResultMaxCount = batchResultMaxCount;
    }

    @Override
    public int getBatchResultMaxCount() {
        return batchResultMaxCount;
    }
}
