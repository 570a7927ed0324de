/*
 * The operation-type catalogue merges built-in entries from an XML resource, rows of the operation
 * table with their translations, and enabled extension operations with their app links. setUp
 * clears the meta tables, inserts two apps, two table operations and two extension operations, one
 * of them disabled, and resets the cache so that the first load reads these rows. The tests cover
 * lookup by key, which operations count as entity operations, filtering by model type, app and
 * entity, and that later table changes stay hidden until resetCache.
 */
package kd.bos.entity.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.lang.Lang;

/** Operation-type catalogue: XML resource, t_bas_operation* and t_dm_operation* rows, cached. */
class OperationTypeCacheTest {

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        // A fixed account; isolation comes from resetting the cache in setUp and tearDown.
        rc.setAccountId("op_acct");
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        // Empties every table the catalogue reads, so apart from the XML entries only the rows
        // below exist.
        for (String t : new String[] {"t_bas_operation", "t_bas_operation_l", "t_dm_operation", "t_dm_operation_l",
                "t_dm_operationapp", "t_meta_bizapp"}) {
            DB.execute(DBRoute.meta, "delete from " + t, null);
        }
        // App ids map to the numbers fi and gl, which operations report as their applied apps.
        sql("insert into t_meta_bizapp (FID, FNUMBER) values (?, ?)", "APP_FI", "fi");
        sql("insert into t_meta_bizapp (FID, FNUMBER) values (?, ?)", "APP_GL", "gl");
        // operations of the operation table, one with translations
        sql("insert into t_bas_operation (FID, FKEY, FNAME, FMODELTYPE, FWEBCLASS, FCLASS, FBIZAPP) values (?,?,?,?,?,?,?)",
                101L, "post", "过账", "BillFormModel", "web.Post", "op.Post", "APP_GL");
        // post, inserted just above, is tied to model type BillFormModel, app gl and service class
        // op.Post; unpost has neither a model type nor a service class, which keeps it from being
        // an entity operation.
        sql("insert into t_bas_operation (FID, FKEY, FNAME, FMODELTYPE, FWEBCLASS, FCLASS, FBIZAPP) values (?,?,?,?,?,?,?)",
                102L, "unpost", "反过账", null, "web.Unpost", null, "APP_FI");
        // Locale rows exist only for operation 101, which gives post its en_US name.
        sql("insert into t_bas_operation_l (FID, FLOCALEID, FNAME) values (?,?,?)", 101L, "zh_CN", "过账");
        sql("insert into t_bas_operation_l (FID, FLOCALEID, FNAME) values (?,?,?)", 101L, "en_US", "Post");
        // an extension operation linked to two apps, and a disabled one
        sql("insert into t_dm_operation (FID, FNUMBER, FAPPLICATIONRANGE, FFORMID, FMODELNUMBER, FOPSERVICECLASS, FENABLE) values (?,?,?,?,?,?,?)",
                "DM1", "reconcile", 1, "fi_reconcile", null, "ext.Reconcile", "1");
        // archive is disabled with FENABLE 0 and must not appear.
        sql("insert into t_dm_operation (FID, FNUMBER, FAPPLICATIONRANGE, FENABLE) values (?,?,?,?)", "DM2", "archive", 0, "0");
        sql("insert into t_dm_operation_l (FID, FLOCALEID, FNAME, FDESC) values (?,?,?,?)", "DM1", "zh_CN", "对账", "对账操作");
        // DM1 is linked to both apps, so its applied app numbers hold fi and gl.
        sql("insert into t_dm_operationapp (FID, FBASEDATAID) values (?,?)", "DM1", "APP_FI");
        sql("insert into t_dm_operationapp (FID, FBASEDATAID) values (?,?)", "DM1", "APP_GL");
        // Resets after the inserts; a catalogue cached before them would hide these rows.
        OperationTypeCache.resetCache();
    }

    @AfterEach
    void tearDown() {
        // Leaves no catalogue of these rows behind for the next test.
        OperationTypeCache.resetCache();
        RequestContext.set(null);
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.meta, sql, params);
    }

    @Test
    void loadAllMergesXmlTableAndExtensionOperations() {
        List<String> ids = OperationTypeCache.loadAll().getOpTypes().stream().map(OperationType::getId)
                .collect(Collectors.toList());
        // save, submit, audit and delete are in no table, so they come from the XML resource.
        assertTrue(ids.containsAll(List.of("save", "submit", "audit", "delete", "post", "unpost", "reconcile")));
        assertFalse(ids.contains("archive")); // disabled extension

        OperationType save = OperationTypeCache.LoadSingle("save");
        assertEquals(OpDefinitionSource.XML, save.getSrcType());
        assertEquals("保存", save.getName().getItem("zh_CN"));
        // The form-validate flag comes from the XML entry.
        assertTrue(save.isFormValidate());

        OperationType post = OperationTypeCache.LoadSingle("POST"); // table keys match ignoring case
        assertEquals(OpDefinitionSource.DB, post.getSrcType());
        assertEquals("Post", post.getName().getItem("en_US"));
        // FBIZAPP APP_GL resolves through t_meta_bizapp to gl.
        assertEquals("gl", post.getAppliedAppNumbers());

        OperationType reconcile = OperationTypeCache.LoadSingle("reconcile");
        assertEquals(OpDefinitionSource.DM_EXT, reconcile.getSrcType());
        // The numbers are split and sorted, because the test does not fix their order in the
        // joined text.
        assertEquals(List.of("fi", "gl"), List.of(reconcile.getAppliedAppNumbers().split(",")).stream().sorted()
                .collect(Collectors.toList()));
        assertEquals("对账", reconcile.getName().getItem("zh_CN"));
        // a user of another language gets the extension names of that language
        sql("insert into t_dm_operation_l (FID, FLOCALEID, FNAME, FDESC) values (?,?,?,?)", "DM1", "en_US", "Reconcile", "");
        RequestContext.get().setLang(Lang.en_US);
        assertEquals("Reconcile", OperationTypeCache.loadAll().getOpTypes().stream().filter(t -> "reconcile".equals(t.getId()))
                .findFirst().get().getName().getItem("en_US"));
        // Restores the language for the checks that follow.
        RequestContext.get().setLang(Lang.zh_CN);

        // An unknown key gives null rather than an exception.
        assertNull(OperationTypeCache.LoadSingle("noSuchOperation"));
    }

    @Test
    void entityOperationsNeedAnOperationService() {
        // Only operations with a service class count as entity operations: post has op.Post,
        // unpost has none.
        assertTrue(OperationTypeCache.isEntityOperation("save"));
        assertTrue(OperationTypeCache.isEntityOperation("post"));
        assertFalse(OperationTypeCache.isEntityOperation("refresh")); // XML entry without a service class
        assertFalse(OperationTypeCache.isEntityOperation("unpost"));
        assertFalse(OperationTypeCache.isEntityOperation("noSuchOperation"));
        // The public entity list includes the XML entries.
        assertTrue(OperationTypeCache.loadPublicEntityOpTypes().containsAll(List.of("save", "submit", "audit", "delete")));
    }

    @Test
    void loadAllFiltersByModelAppAndEntity() {
        // The arguments are model type, app number and entity number; hr matches no linked app, so
        // post and reconcile drop out while the XML entries stay.
        List<String> hr = OperationTypeCache.loadAll("BillFormModel", "hr", "hr_bill").getOpTypes().stream()
                .map(OperationType::getId).collect(Collectors.toList());
        assertTrue(hr.containsAll(List.of("save", "audit")));
        assertFalse(hr.contains("post")); // app gl only
        assertFalse(hr.contains("reconcile")); // apps fi and gl only

        // Upper-case GL still matches app gl, which is why reconcile stays in.
        List<String> gl = OperationTypeCache.loadAll("BaseFormModel", "GL", "gl_voucher").getOpTypes().stream()
                .map(OperationType::getId).collect(Collectors.toList());
        assertTrue(gl.containsAll(List.of("audit", "reconcile")));
        assertFalse(gl.contains("post")); // model type BillFormModel only
    }

    @Test
    void catalogueIsCachedUntilReset() {
        assertNotNull(OperationTypeCache.LoadSingle("post"));
        // Inserted after the catalogue was cached.
        sql("insert into t_bas_operation (FID, FKEY, FNAME, FCLASS) values (?,?,?,?)", 103L, "settle", "结算", "op.Settle");
        assertNull(OperationTypeCache.LoadSingle("settle"));
        OperationTypeCache.resetCache();
        // No locale row exists for 103, so the zh_CN name comes from FNAME.
        assertEquals("结算", OperationTypeCache.LoadSingle("settle").getName().getItem("zh_CN"));
    }
}
