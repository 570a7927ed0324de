/*
 * Runs an operation business rule whose follow-up work is done asynchronously, by hooking into the
 * operation lifecycle. Before the transaction it builds an AsyncOpBizRuleServiceMsgInfo from the
 * operation and rule metadata, lets the subclass add parameters per bill, and sends it to the
 * remote AsyncOpBizRuleActionService, keeping the copy that comes back. Inside the transaction,
 * bills that have parameters get asyncstatus set to unfinished. Afterwards, parameters of bills
 * that did not succeed are dropped and their log rows deleted, and the rest is published.
 */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.bizrule.asyncbizrule.enums.AsyncStatusEnum;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractAsyncOpBizRuleAction extends AbstractOpBizRuleAction {
    /**保存业务实体异步信息*/
    private AsyncOpBizRuleServiceMsgInfo serviceMessageInfo = null;
    private static final String ASYNC_STATUS = "asyncstatus";

    /**
     * asyncstatus must be loaded so that setBillAsyncStatusUnfinished can write it.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //准备异步执行状态字段
        e.getFieldKeys().add(ASYNC_STATUS);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        //生成基础信息，只在执行前生成一次。
        setServiceMessageBaseInfo();
        //设置异步执行参数
        setMServiceParam(serviceMessageInfo, e.getDataEntities());
        //每次执行事务前生成本次异步执行日志
        setAsyncLogID();
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        //在单据清单中标识：成功保存的单据才需要进行异步执行。
        setBillAsyncStatusUnfinished(e.getDataEntities());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // deleteFailBillAsyncLog runs first and filters by getOperationResult's successful pk ids,
        // so only succeeded bills are published.
        publishMsg();
    }

    /**
     * 设置异步业务操作参数。
     *
     * @param msgInfo      待设置的业务操作异步处理参数。
     * @param dataEntities 业务数据包。
     */
    public abstract void setMServiceParam(AsyncOpBizRuleServiceMsgInfo msgInfo, DynamicObject[] dataEntities);

    /**
     * 设置异步业务实体基础信息。
     */
    private void setServiceMessageBaseInfo() {
        // The name entry of operateMeta is a map keyed by language, and the current language from
        // ResManager picks the label.
        String operator = (String) operateMeta.get("type");
        String operatorName = (String) ((Map) operateMeta.get("name")).get(ResManager.getLanguage());
        String opRuleKey = getBizRule().getKey();
        String opRuleName = getBizRule().getName().getLocaleValue();
        String entity = billEntityType.getName();

        serviceMessageInfo = new AsyncOpBizRuleServiceMsgInfo(operator, operatorName,
                opRuleKey, opRuleName, entity);

        serviceMessageInfo.setOperateOption(operateOption);
    }

    /**
     * 调用DispatchService的异步业务操作服务的，生成异步执行日志。
     */
    private void setAsyncLogID() {
        // The info goes to the remote service as a Base64 string of its serialized form. The
        // service returns the same form, and the deserialized result replaces the local object, so
        // the log ids that deleteFailBillAsyncLog reads later come from it.
        String serviceMessageInfoSer = SerializationUtils.serializeToBase64(serviceMessageInfo);

        DispatchService service = (DispatchService) ServiceLookup.lookup(DispatchService.class, "bos");
        serviceMessageInfoSer = (String) service.invoke("kd.bos.service.ServiceFactory",
                "AsyncOpBizRuleActionService", "setAsyncLogID",
                new Object[]{serviceMessageInfoSer});

        serviceMessageInfo = (AsyncOpBizRuleServiceMsgInfo) SerializationUtils.deSerializeFromBase64(serviceMessageInfoSer);
    }

    /**
     * 在事务提交后发布消息，告知异步执行服务。
     */
    private void publishMsg() {
        deleteFailBillAsyncLog();
        String serviceMessageInfoSer = SerializationUtils.serializeToBase64(serviceMessageInfo);

        DispatchService service = (DispatchService) ServiceLookup.lookup(DispatchService.class, "bos");
        service.invoke("kd.bos.service.ServiceFactory",
                "AsyncOpBizRuleActionService", "publishMsg",
                new Object[]{serviceMessageInfoSer});
    }

    /**
     * 设置成功提交的单据：异步状态：未完成。
     */
    private void setBillAsyncStatusUnfinished(DynamicObject[] dataEntities) {
        // Needs the serviceMessageInfo built in beforeExecuteOperationTransaction. Only bills
        // whose pk appears in the parameters are marked; the others keep their asyncstatus.
        Set<Object> asycBillIds = new HashSet<>(serviceMessageInfo.getAsycParams().size());
        for (AsyncServiceParam asycParam : serviceMessageInfo.getAsycParams()) {
            asycBillIds.add(asycParam.getBillID());
        }

        for (DynamicObject billDyc : dataEntities) {
            if (asycBillIds.contains(billDyc.getPkValue())) {
                billDyc.set(ASYNC_STATUS, AsyncStatusEnum.UNFINISHED.getValue());
            }
        }
    }

    /**
     * 删除事务提交失败的异步日志。
     */
    private void deleteFailBillAsyncLog() {
        List<Object> successPkIds = getOperationResult().getSuccessPkIds();
        List<AsyncServiceParam> asycParams = serviceMessageInfo.getAsycParams();
        List<AsyncServiceParam> newAsyncServiceParams = new ArrayList<>(asycParams.size());
        List<Object> failLogPkIds = new ArrayList<>(16);

        // Example: parameters for bills A, B and C with successes [A, C] keep A and C in the
        // message and collect B's log id for deletion.
        for (AsyncServiceParam asyncServiceParam : asycParams) {
            if (!successPkIds.contains(asyncServiceParam.getBillID())) {
                failLogPkIds.add(asyncServiceParam.getLogID());
            } else {
                newAsyncServiceParams.add(asyncServiceParam);
            }
        }

        serviceMessageInfo.setMServiceParam(newAsyncServiceParams);

        // With no failed bill, the delete is skipped entirely.
        if (failLogPkIds.size() > 0) {
            String asyncLogTable = EntityMetadataCache.getDataEntityType("bos_log_asyncop").getAlias();
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append(String.format("delete from %s where ", asyncLogTable));
            sqlBuilder.appendIn("fid", failLogPkIds);

            // TX.requiresNew runs the delete on the log route in its own transaction, apart from
            // any transaction the caller holds.
            try (TXHandle h = TX.requiresNew()) {
                DB.execute(DBRoute.log, sqlBuilder);
            }
        }
    }
}
