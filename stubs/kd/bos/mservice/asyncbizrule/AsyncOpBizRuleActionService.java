// Stand-in for the platform's async operation business-rule service, reached through DispatchService: it writes one
// async log row per bill into the table of entity "bos_log_asyncop" and keeps published messages in memory (no queue).
package kd.bos.mservice.asyncbizrule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncOpBizRuleServiceMsgInfo;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncServiceParam;
import kd.bos.entity.operate.bizrule.asyncbizrule.enums.AsyncStatusEnum;

public class AsyncOpBizRuleActionService {
    private final List<AsyncOpBizRuleServiceMsgInfo> published = new CopyOnWriteArrayList<>();

    /** Inserts an unfinished log row for each bill of the message and returns the message with the log ids set. */
    public String setAsyncLogID(String msgInfoBase64) {
        AsyncOpBizRuleServiceMsgInfo info = (AsyncOpBizRuleServiceMsgInfo) SerializationUtils.deSerializeFromBase64(msgInfoBase64);
        String table = EntityMetadataCache.getDataEntityType("bos_log_asyncop").getAlias();
        String sql = "insert into " + table + " (fid, fentity, fbillid, fbillno, fop, fbizrule, fstatus) values (?,?,?,?,?,?,?)";
        for (AsyncServiceParam p : info.getAsycParams()) {
            long logId = DB.genGlobalLongId();
            DB.execute(DBRoute.log, sql, new Object[]{logId, info.getEntity(), String.valueOf(p.getBillID()), p.getBillNo(),
                    info.getOperator(), info.getOpRuleKey(), AsyncStatusEnum.UNFINISHED.getValue()});
            p.setLogID(logId);
        }
        return SerializationUtils.serializeToBase64(info);
    }

    /** Keeps the message as published. */
    public void publishMsg(String msgInfoBase64) {
        published.add((AsyncOpBizRuleServiceMsgInfo) SerializationUtils.deSerializeFromBase64(msgInfoBase64));
    }

    /** The messages published so far, in order. */
    public List<AsyncOpBizRuleServiceMsgInfo> getPublishedMessages() {
        return published;
    }
}
