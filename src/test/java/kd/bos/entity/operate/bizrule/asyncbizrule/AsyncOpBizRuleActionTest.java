/*
 * An async business rule is driven through the stages of an operation on three bills of a built
 * bill type. NotifyRule supplies one service parameter per bill that has a bill number. The test
 * checks that the rule asks for the async-status field and writes a log row with status A for each
 * such bill before the transaction. It also checks that the rule stamps the same status on those
 * bills, then drops the log rows of bills that did not succeed and publishes one message holding
 * only the bills that did.
 */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.mservice.asyncbizrule.AsyncOpBizRuleActionService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

/**
 * Each test registers a log entity and removes its rows and metadata afterwards.
 */
class AsyncOpBizRuleActionTest {

    /**
     * LOG is the log entity stored in t_log_asyncop; BILL tags the rows this test writes.
     */
    private static final String LOG = "bos_log_asyncop", BILL = "t9_async_bill";

    /** Runs the async service for every bill that has a bill number. */
    static class NotifyRule extends AbstractAsyncOpBizRuleAction {
        /**
         * Bills with an empty number get no parameter; the list is set even when it ends up empty.
         */
        @Override
        public void setMServiceParam(AsyncOpBizRuleServiceMsgInfo msgInfo, DynamicObject[] dataEntities) {
            List<AsyncServiceParam> params = new ArrayList<>();
            for (DynamicObject bill : dataEntities) {
                if (!bill.getString("billno").isEmpty()) {
                    AsyncServiceParam p = new AsyncServiceParam();
                    // The bill id is what reaches the published message, which the last check
                    // compares.
                    p.setBillID(bill.getPkValue());
                    p.setBillNo(bill.getString("billno"));
                    p.setServiceParam(Map.of("to", "ops"));
                    params.add(p);
                }
            }
            msgInfo.setMServiceParam(params);
        }
    }

    private final MetadataService metadata = ServiceFactory.getService(MetadataService.class);

    @BeforeEach
    void registerLogEntity() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t9acct");
        rc.setUserId("9901");
        RequestContext.set(rc);
        MainEntityType log = EntityTypeBuilder.builder(LOG, MainEntityType.class).addPKProp("id").build();
        log.setAlias("t_log_asyncop");
        metadata.putEntityMeta(LOG, EntityItemTypes.toJsonString(log), "1");
    }

    @AfterEach
    void cleanUp() {
        // Removes only the rows tagged with BILL.
        DB.execute(DBRoute.log, "delete from t_log_asyncop where fentity = ?", new Object[] {BILL});
        EntityMetadataCache.removeDataEntityTypeLocalCache(LOG);
        metadata.putEntityMeta(LOG, null, null);
        RequestContext.set(null);
    }

    private static String logRows() {
        // Each row becomes billno:status:op:rule; and rows are sorted by bill number, which makes
        // the text stable to compare.
        return DB.query(DBRoute.log, "select fbillno, fstatus, fop, fbizrule from t_log_asyncop where fentity = ? order by fbillno",
                new Object[] {BILL}, rs -> {
                    StringBuilder sb = new StringBuilder();
                    while (rs.next()) {
                        sb.append(rs.getString(1)).append(':').append(rs.getString(2)).append(':').append(rs.getString(3))
                                .append(':').append(rs.getString(4)).append(';');
                    }
                    return sb.toString();
                });
    }

    @Test
    void ruleMarksBillsUnfinishedLogsThemAndPublishesOnlyTheSavedOnes() {
        MainEntityType billType = EntityTypeBuilder.builder(BILL, MainEntityType.class)
                .addPKProp("id").addText("billno").addText("asyncstatus").build();
        NotifyRule rule = new NotifyRule();
        OpBizRule bizRule = new OpBizRule();
        // The key appears in the log as the rule column.
        bizRule.setKey("notify");
        bizRule.setName(new LocaleString("Notify"));
        rule.setBizRule(bizRule);
        Map<String, Object> meta = new HashMap<>();
        // The operation type appears in the log as the op column; the name is keyed by the current
        // language.
        meta.put("type", "save");
        meta.put("name", Map.of(ResManager.getLanguage(), "Save"));
        rule.setContext(billType, meta, new OperateOption());
        OperationResult result = new OperationResult();
        rule.setOperationResult(result);

        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        rule.onPreparePropertys(prepare);
        // The rule needs asyncstatus to be loaded.
        assertEquals(List.of("asyncstatus"), prepare.getFieldKeys());

        DynamicObject[] bills = new DynamicObject[3];
        for (int i = 0; i < bills.length; i++) {
            bills[i] = new DynamicObject(billType);
            bills[i].set("id", 9911L + i);
            // Ids 9911 and 9912 carry B0 and B1; 9913 has an empty number.
            bills[i].set("billno", i < 2 ? "B" + i : "");
        }
        rule.beforeExecuteOperationTransaction(new BeforeOperationArgs(bills));
        // 9913 gets no log row because it has no number.
        assertEquals("B0:A:save:notify;B1:A:save:notify;", logRows());

        rule.beginOperationTransaction(new BeginOperationTransactionArgs(bills));
        assertEquals("A", bills[0].getString("asyncstatus"));
        assertEquals("A", bills[1].getString("asyncstatus"));
        // The bill without a number keeps its status unmarked.
        assertNotEquals("A", bills[2].getString("asyncstatus"));

        // Only the first bill was saved: the log row of the second goes, and only the first is published.
        result.addSuccessPkId(9911L);
        // 9913 succeeded too, but it has no parameter and adds nothing to the message; 9912 is not
        // among the successes, so its log row goes.
        result.addSuccessPkId(9913L);
        List<AsyncOpBizRuleServiceMsgInfo> published = ServiceFactory.getService(AsyncOpBizRuleActionService.class)
                .getPublishedMessages();
        // The service keeps messages across tests, so the count is taken before the call.
        int before = published.size();
        rule.afterExecuteOperationTransaction(new AfterOperationArgs(bills));
        assertEquals("B0:A:save:notify;", logRows());
        assertEquals(before + 1, published.size());
        AsyncOpBizRuleServiceMsgInfo sent = published.get(before);
        assertEquals(BILL, sent.getEntity());
        // Only 9911 both succeeded and has a number.
        assertEquals(List.of(9911L), sent.getAsycParams().stream().map(AsyncServiceParam::getBillID).toList());
    }
}
