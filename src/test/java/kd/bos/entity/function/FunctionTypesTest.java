/*
 * Tests the function catalogue that FunctionTypes builds from its XML resources plus extension
 * rows in bos_devp_billfunction, with names translated from t_meta_formdesign_l. Each test starts
 * with one account in zh_CN, three extension rows and no translations. The FunctionTypes cache is
 * cleared after setup and in teardown so no catalogue carries over between tests. The checks cover
 * which functions and groups appear in the full and common lists, an XML round trip, and
 * translations that follow the current account and language.
 */
package kd.bos.entity.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.OpDefinitionSource;
import kd.bos.lang.Lang;

/** Function catalogue: XML resources, translations from t_meta_formdesign_l, extension functions. */
class FunctionTypesTest {

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("func_acct");
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        // Both tables are emptied first so rows left by another run cannot add functions or
        // translations.
        DB.execute(DBRoute.meta, "delete from bos_devp_billfunction", null);
        DB.execute(DBRoute.meta, "delete from t_meta_formdesign_l", null);
        String insert = "insert into bos_devp_billfunction (id, number, name, classname, \"desc\", showseq, enable, sysdisable, functype)"
                + " values (?,?,?,?,?,?,?,?,?)";
        // The three rows differ in one way each: TaxOf is enabled and common, OldFee is
        // system-disabled and bill type, and NoClass has a blank class name.
        DB.execute(DBRoute.meta, insert, new Object[] {1L, "TaxOf", "计税", "ext.TaxOf", "按税率计税", 1, "1", false, "common"});
        DB.execute(DBRoute.meta, insert, new Object[] {2L, "OldFee", "旧费用", "ext.OldFee", "已停用", 2, "1", true, "bill"});
        DB.execute(DBRoute.meta, insert, new Object[] {3L, "NoClass", "无实现", " ", "没有实现类", 3, "1", false, "bill"});
        // Cleared only after the inserts, so the next get rebuilds from these rows instead of
        // returning a catalogue cached earlier.
        FunctionTypes.clearCache();
    }

    @AfterEach
    void tearDown() {
        FunctionTypes.clearCache();
        // Clears the thread's request context so later tests do not inherit this account or
        // language.
        RequestContext.set(null);
    }

    private static List<String> ids(FunctionTypes types) {
        return types.getFunctionTypes().stream().map(FunctionType::getId).collect(Collectors.toList());
    }

    private static FunctionType find(FunctionTypes types, String id) {
        // Gives null for a missing id, so a missing function fails as an exception in the caller's
        // assertion.
        return types.getFunctionTypes().stream().filter(t -> id.equals(t.getId())).findFirst().orElse(null);
    }

    @Test
    void getJoinsBosBusinessCloudAndExtensionFunctions() {
        FunctionTypes all = FunctionTypes.get();
        assertTrue(ids(all).containsAll(List.of("ROUND", "ABS", "CONCATENATE", "DateDiff", "TODAY", "YEAR", "TaxOf", "OldFee")));
        assertFalse(ids(all).contains("NoClass")); // an extension without a class is skipped
        List<String> groups = all.getFunctionGroups().stream().map(FunctionGroup::getId).collect(Collectors.toList());
        // Enabled extensions land in extfunctions and system-disabled ones in
        // extfunctions_disable, as the checks below confirm.
        assertTrue(groups.containsAll(List.of("math", "text", "bill", "fi", "extfunctions", "extfunctions_disable")));

        FunctionType round = find(all, "ROUND");
        assertEquals("四舍五入", round.getName().getItem("zh_CN"));
        assertEquals("math", round.getGroupId());
        // Functions read from the XML carry source type XML and extension rows carry DM_EXT; YEAR
        // must report fi as its source app.
        assertEquals(OpDefinitionSource.XML, round.getSrcType());
        assertEquals("fi", find(all, "YEAR").getSrcApp());
        assertEquals("extfunctions", find(all, "TaxOf").getGroupId());
        assertEquals("extfunctions_disable", find(all, "OldFee").getGroupId());
        assertEquals(OpDefinitionSource.DM_EXT, find(all, "TaxOf").getSrcType());
    }

    @Test
    void commonFunctionsLeaveBillFunctionsOut() {
        // The common list keeps a common extension such as TaxOf but drops bill functions like
        // DateDiff and the bill-type extension OldFee.
        List<String> common = ids(FunctionTypes.getCommonFuncs());
        assertTrue(common.containsAll(List.of("ROUND", "ABS", "CONCATENATE", "TaxOf")));
        assertFalse(common.contains("DateDiff"));
        assertFalse(common.contains("OldFee"));
        // With null and true, exactly these three functions come back in this order; with false
        // the list is empty.
        assertEquals(List.of("ROUND", "CONCATENATE", "ABS"), ids(FunctionTypes.get(null, true)));
        assertTrue(FunctionTypes.get(null, false).getFunctionTypes().isEmpty());
    }

    @Test
    void xmlRoundTrip() {
        // The XML catalogue is serialised and read back through get(String); ids, definitions, run
        // classes and group counts must match.
        FunctionTypes source = FunctionTypes.getFromXml();
        String xml = FunctionTypes.serializeToXML(source);
        FunctionTypes back = FunctionTypes.get(xml);
        assertEquals(ids(source), ids(back));
        assertEquals("DateDiff(startDate, endDate)", find(back, "DateDiff").getDef());
        assertEquals("kd.bos.entity.function.DateDiffFunc", find(back, "DateDiff").getRunClass());
        assertEquals(source.getFunctionGroups().size(), back.getFunctionGroups().size());
    }

    @Test
    void translationsComeFromTheDesignTable() {
        // A translation document that holds only ROUND's English name, stored under the catalogue
        // id for en_US.
        String xml = "<FunctionTypes><FunctionTypes><FunctionType><Id>ROUND</Id><Name>Round</Name></FunctionType>"
                + "</FunctionTypes></FunctionTypes>";
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign_l (FID, FLOCALEID, FDATA) values (?,?,?)",
                new Object[] {FunctionTypes.FUNCTION_TYPES_ID, "en_US", xml});
        // The language is switched after the insert; get then merges the en_US name into ROUND and
        // keeps its zh_CN text.
        RequestContext.get().setLang(Lang.en_US);
        FunctionTypes en = FunctionTypes.get();
        assertEquals("Round", find(en, "ROUND").getName().getItem("en_US"));
        assertEquals("四舍五入", find(en, "ROUND").getName().getItem("zh_CN"));
        // no translation row for ABS: the default text stays
        assertEquals("绝对值", find(en, "ABS").getName().getItem("en_US"));

        // another account, whose database holds no translation row, gets none of this account's
        DB.execute(DBRoute.meta, "delete from t_meta_formdesign_l", null);
        // After the rows are deleted, the other account finds no English name, so its en_US item
        // falls back to the zh_CN name. Switching back still shows Round although the table is now
        // empty, so translations are expected to be cached per account.
        RequestContext.get().setAccountId("func_acct2");
        assertEquals("四舍五入", find(FunctionTypes.get(), "ROUND").getName().getItem("en_US"));
        assertEquals("四舍五入", find(FunctionTypes.getCommonFuncs(), "ROUND").getName().getItem("en_US"));
        RequestContext.get().setAccountId("func_acct");
        assertEquals("Round", find(FunctionTypes.get(), "ROUND").getName().getItem("en_US"));
    }
}
