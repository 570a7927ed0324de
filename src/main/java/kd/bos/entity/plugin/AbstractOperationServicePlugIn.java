package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作服务插件基类. The operation service sets the context and the result, then calls the hooks in
 * this order: onPreparePropertys, beforeExecuteOperationTransaction, beginOperationTransaction,
 * afterExecuteOperationTransaction. The hooks do nothing here.
 */
@SdkPublic
public abstract class AbstractOperationServicePlugIn {

    /**单据实体*/
    protected MainEntityType billEntityType;

    /**操作元数据，如 "type"（操作类型）、"name"（语言 -> 名称）*/
    protected Map<String, Object> operateMeta;

    /**操作参数*/
    protected OperateOption operateOption;

    /**
     * Unlike the context fields this is private; subclasses read it through getOperationResult,
     * which gives null until setOperationResult is called.
     */
    private OperationResult operationResult;

    /**
     * Stores the three references as given, without copying, so a plug-in that changes operateMeta
     * or operateOption changes the caller's objects.
     */
    public void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption operateOption) {
        this.billEntityType = billEntityType;
        this.operateMeta = operateMeta;
        this.operateOption = operateOption;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    /**
     * 准备操作需要加载的字段
     */
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    /**
     * 操作事务开始前
     */
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    /**
     * 操作事务开始后、数据保存前
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    /**
     * 操作事务提交后
     */
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
