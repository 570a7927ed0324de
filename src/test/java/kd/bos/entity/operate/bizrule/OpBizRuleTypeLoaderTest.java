/*
 * Operation business rules are merged from an XML resource and from enabled extension rows of
 * t_dm_opservice with their names and app links; operation tasks map a key to a class. setUp
 * inserts two enabled rules, one limited to fi with a white list of submit and one limited to hr,
 * plus a disabled rule and two tasks, then resets the loader cache. The tests check loading with
 * and without an app filter, filtering by app, entity and operation, the pure-platform black list
 * set through system properties, and that tasks stay cached until reset.
 */
package kd.bos.entity.operate.bizrule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.OpDefinitionSource;
import kd.bos.lang.Lang;

/** Op business-rule catalogue: XML resource plus t_dm_opservice* rows, operation tasks, black/white lists. */
class OpBizRuleTypeLoaderTest {

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("rule_acct");
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        for (String t : new String[] {"t_dm_opservice", "t_dm_opservice_l", "t_dm_opserviceapp", "t_meta_bizapp",
                "T_BAS_OperationTaskDef"}) {
            DB.execute(DBRoute.meta, "delete from " + t, null);
        }
        sql("insert into t_meta_bizapp (FID, FNUMBER) values (?, ?)", "APP_FI", "fi");
        sql("insert into t_meta_bizapp (FID, FNUMBER) values (?, ?)", "APP_HR", "hr");
        // S1: app range on, white list submit, FISDESIGN 1.
        sql("insert into t_dm_opservice (FID, FNUMBER, FAPPLICATIONRANGE, FCLASS, FOPWHITELIST, FISDESIGN, FENABLE) values (?,?,?,?,?,?,?)",
                "S1", "CheckCredit", 1, "ext.CheckCredit", "submit", "1", "1");
        // S2 leaves the white list empty and sets FISDESIGN 0.
        sql("insert into t_dm_opservice (FID, FNUMBER, FAPPLICATIONRANGE, FCLASS, FISDESIGN, FENABLE) values (?,?,?,?,?,?)",
                "S2", "SyncStaff", 1, "ext.SyncStaff", "0", "1");
        // S3 is disabled and must not load.
        sql("insert into t_dm_opservice (FID, FNUMBER, FAPPLICATIONRANGE, FCLASS, FENABLE) values (?,?,?,?,?)",
                "S3", "OldRule", 0, "ext.OldRule", "0");
        // S1 has two locale rows; joined with its one app row they give two rows, which is why its
        // app number may repeat.
        sql("insert into t_dm_opservice_l (FID, FLOCALEID, FNAME, FDESC) values (?,?,?,?)", "S1", "zh_CN", "信用检查", "提交前检查信用");
        sql("insert into t_dm_opservice_l (FID, FLOCALEID, FNAME, FDESC) values (?,?,?,?)", "S1", "en_US", "Credit check", "Checks credit");
        sql("insert into t_dm_opserviceapp (FID, FBASEDATAID) values (?,?)", "S1", "APP_FI");
        sql("insert into t_dm_opserviceapp (FID, FBASEDATAID) values (?,?)", "S2", "APP_HR");
        sql("insert into T_BAS_OperationTaskDef (FKEY, FCLASS) values (?,?)", "sendmsg", "task.SendMessage");
        sql("insert into T_BAS_OperationTaskDef (FKEY, FCLASS) values (?,?)", "writelog", "task.WriteLog");
        // Resets after the inserts so that the first load reads them.
        OpBizRuleTypeLoader.resetCache();
    }

    @AfterEach
    void tearDown() {
        // The pure-platform test sets these properties; clearing them keeps later tests on the
        // normal path.
        System.clearProperty("bos.pureplatform");
        System.clearProperty("pureplatform.blacklist.opbizrule");
        OpBizRuleTypeLoader.resetCache();
        RequestContext.set(null);
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.meta, sql, params);
    }

    private static List<String> ids(List<OpBizRuleType> types) {
        return types.stream().map(OpBizRuleType::getId).collect(Collectors.toList());
    }

    @Test
    void loadMergesXmlAndEnabledExtensionRules() {
        // load() with no arguments applies no app filter.
        List<OpBizRuleType> types = OpBizRuleTypeLoader.load().getRuleTypes();
        assertTrue(ids(types).containsAll(List.of("UpdateCreateInfo", "WriteAuditInfo", "ClearReference", "CheckCredit",
                "SyncStaff")));
        assertFalse(ids(types).contains("OldRule")); // disabled

        OpBizRuleType credit = types.stream().filter(t -> "CheckCredit".equals(t.getId())).findFirst().get();
        assertEquals(OpDefinitionSource.DM_EXT, credit.getSrcType());
        assertEquals("Credit check", credit.getName().getItem("en_US"));
        // one joined row per locale: the app number may repeat, the set of apps is {fi}
        assertEquals(Set.of("fi"), new HashSet<>(Arrays.asList(credit.getAppliedAppNumbers().split(","))));
        // FISDESIGN 1 gives designForbid false and 0 gives true, as the check on SyncStaff shows
        // next.
        assertFalse(credit.isDesignForbid());
        OpBizRuleType staff = types.stream().filter(t -> "SyncStaff".equals(t.getId())).findFirst().get();
        assertTrue(staff.isDesignForbid());
        OpBizRuleType audit = types.stream().filter(t -> "WriteAuditInfo".equals(t.getId())).findFirst().get();
        // A rule with no table row comes from the XML resource, together with its zh_CN name.
        assertEquals(OpDefinitionSource.XML, audit.getSrcType());
        assertEquals("写入审核信息", audit.getName().getItem("zh_CN"));
    }

    @Test
    void loadByAppsKeepsRulesWithoutApps() {
        // With app fi, CheckCredit (fi) stays and SyncStaff (hr) goes; the XML rules have no app
        // range and stay.
        List<String> fi = ids(OpBizRuleTypeLoader.load(new String[] {"fi"}).getRuleTypes());
        assertTrue(fi.containsAll(List.of("UpdateCreateInfo", "CheckCredit")));
        assertFalse(fi.contains("SyncStaff"));
        // An unknown app drops both app-limited rules but keeps the XML ones.
        List<String> none = ids(OpBizRuleTypeLoader.load(new String[] {"noSuchApp"}).getRuleTypes());
        assertFalse(none.contains("CheckCredit"));
        assertFalse(none.contains("SyncStaff"));
        assertTrue(none.contains("ClearReference"));
    }

    @Test
    void filterRuleTypesAppliesAppsAndOperationLists() {
        OpBizRuleTypes all = OpBizRuleTypeLoader.load();
        // The arguments are app number, entity number and operation key.
        List<String> submit = ids(all.filterRuleTypes("fi", "fi_bill", "submit"));
        assertTrue(submit.containsAll(List.of("UpdateCreateInfo", "CheckCredit")));
        assertFalse(submit.contains("WriteAuditInfo")); // white list: audit only
        assertFalse(submit.contains("ClearReference")); // black list holds submit
        assertFalse(submit.contains("SyncStaff")); // app hr only

        // CheckCredit is absent here on two counts: its app is fi and its white list holds only
        // submit.
        List<String> delete = ids(all.filterRuleTypes("hr", "hr_bill", "delete"));
        assertTrue(delete.containsAll(List.of("ClearReference", "SyncStaff")));
        assertFalse(delete.contains("UpdateCreateInfo"));
        // no operation given: only the app range applies
        assertTrue(ids(all.filterRuleTypes("hr", "hr_bill", "")).containsAll(List.of("WriteAuditInfo", "SyncStaff")));
    }

    @Test
    void purePlatformDropsBlackListedRules() {
        // Both properties are needed: the first turns pure-platform mode on and the second names
        // the rules to drop, XML and extension rules alike.
        System.setProperty("bos.pureplatform", "true");
        System.setProperty("pureplatform.blacklist.opbizrule", "WriteAuditInfo,CheckCredit");
        List<String> ids = ids(OpBizRuleTypeLoader.load().getRuleTypes());
        assertFalse(ids.contains("WriteAuditInfo"));
        assertFalse(ids.contains("CheckCredit"));
        // Rules that are not on the black list are kept.
        assertTrue(ids.contains("UpdateCreateInfo"));
    }

    @Test
    void operationTasksAreReadOncePerAccount() {
        // Keys map to the FCLASS values of T_BAS_OperationTaskDef.
        Map<String, String> tasks = OpBizRuleTypeLoader.loadOperationTask();
        assertEquals(Map.of("sendmsg", "task.SendMessage", "writelog", "task.WriteLog"), tasks);
        sql("insert into T_BAS_OperationTaskDef (FKEY, FCLASS) values (?,?)", "archive", "task.Archive");
        assertFalse(OpBizRuleTypeLoader.loadOperationTask().containsKey("archive")); // cached
        // resetCache also clears the task map.
        OpBizRuleTypeLoader.resetCache();
        assertEquals("task.Archive", OpBizRuleTypeLoader.loadOperationTask().get("archive"));
    }
}
