/*
 * Checks how extension function types are read from the bos_devp_billfunction table into
 * FunctionTypes. Enabled rows land in the extfunctions group and disabled ones in
 * extfunctions_disable. The common list is narrower than the bill list, and both are cached until
 * clearCache is called. setUp resets the table to two rows and installs a request context without
 * an account. tearDown clears the cache and the context.
 */
package kd.bos.entity.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** Extension functions of bos_devp_billfunction: enabled and disabled groups, common and bill lists, cached per account. */
class ExtFuncTypesLoaderTest {
    /**
     * Placeholder order is id, number, name, classname, showseq, enable, sysdisable, functype,
     * matching the argument arrays used below.
     */
    private static final String INSERT = "insert into bos_devp_billfunction (id, number, name, classname, showseq, enable,"
            + " sysdisable, functype) values (?,?,?,?,?,?,?,?)";

    @BeforeEach
    void setUp() {
        RequestContext.set(new RequestContext()); // no account yet
        // Empties the table first so rows left by other tests cannot enter the expected lists.
        DB.execute(DBRoute.meta, "delete from bos_devp_billfunction", null);
        DB.execute(DBRoute.meta, INSERT, new Object[] {61L, "Fee", "费用", "ext.Fee", 1, "1", false, "COMMON"});
        // enable "0" puts Draft in the disabled group; its functype is the lower-case "bill".
        DB.execute(DBRoute.meta, INSERT, new Object[] {62L, "Draft", "草稿", "ext.Draft", 2, "0", false, "bill"});
    }

    @AfterEach
    void tearDown() {
        ExtFuncTypesLoader.clearCache();
        RequestContext.set(null);
    }

    private static List<String> ids(FunctionTypes types) {
        // Renders each type as "id:groupId"; the assertions show that the id comes from the number
        // column.
        return types.getFunctionTypes().stream().map(t -> t.getId() + ":" + t.getGroupId()).collect(Collectors.toList());
    }

    @Test
    void loadedPerAccountAndCachedUntilCleared() {
        // The first load runs before any account id is set and returns an empty list.
        assertTrue(ExtFuncTypesLoader.loadExtBillFuncTypes().getFunctionTypes().isEmpty()); // no account: nothing read
        RequestContext.get().setAccountId("t6ext_acct");
        assertEquals(List.of("Fee:extfunctions", "Draft:extfunctions_disable"), ids(ExtFuncTypesLoader.loadExtBillFuncTypes()));
        assertEquals(List.of("Fee:extfunctions"), ids(ExtFuncTypesLoader.loadExtCommonFuncTypes())); // functype ignores case

        // Tax has a null functype and still appears in the bill list after the cache is cleared.
        DB.execute(DBRoute.meta, INSERT, new Object[] {63L, "Tax", "税", "ext.Tax", 3, "1", false, null});
        // a row inserted without a display order takes 0
        DB.execute(DBRoute.meta, "insert into bos_devp_billfunction (id, number, name, classname, enable, sysdisable)"
                + " values (?,?,?,?,?,?)", new Object[] {64L, "Vat", "增值税", "ext.Vat", "1", false});
        // Two rows were just inserted, yet the cached list of two is returned unchanged.
        assertEquals(2, ExtFuncTypesLoader.loadExtBillFuncTypes().getFunctionTypes().size()); // cached
        ExtFuncTypesLoader.clearCache();
        FunctionTypes all = ExtFuncTypesLoader.loadExtBillFuncTypes();
        // After clearCache the table is re-read and all four rows appear, the two new ones both
        // enabled.
        assertEquals(List.of("Fee:extfunctions", "Draft:extfunctions_disable", "Tax:extfunctions", "Vat:extfunctions"), ids(all));
        assertEquals(0, all.getFunctionTypes().get(3).getSeq());
    }
}
