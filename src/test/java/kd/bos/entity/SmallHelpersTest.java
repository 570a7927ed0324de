/*
 * Checks several small static helpers against system properties, the thread's request context and
 * a registered parameter service. setUp installs a context with tenant t1 and account acct1, which
 * the tenant-scoped switch name and the cache key depend on. tearDown clears every property in
 * PROPS, unregisters the parameter service, empties the thread cache and drops the context, so no
 * setting leaks into the next test whatever order JUnit picks.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.consts.BOSExtPackage;
import kd.bos.context.RequestContext;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDException;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.param.service.ParameterReaderService;
import kd.bos.service.ServiceFactory;
import kd.bos.utils.TabLayoutUtil;

/** Small helpers: extension packages, tab-layout switch, cache key, KingScript switches, control bit masks. */
class SmallHelpersTest {
    /**
     * Every system property any test here sets; tearDown clears exactly these, so a property added
     * to a test must be added here as well. The third name ends in the tenant id from setUp.
     */
    private static final String[] PROPS = {"registedAppIds", "clusterName", "kingscript.plugin.enable.t1",
            "kingscript.service.enable"};

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setTenantId("t1");
        rc.setAccountId("acct1");
        RequestContext.set(rc);
        // Clearing the thread cache makes helpers that keep values per thread read the new context
        // instead of a value left by an earlier test.
        ThreadCache.clear();
    }

    @AfterEach
    void tearDown() {
        for (String p : PROPS) {
            System.clearProperty(p);
        }
        // Registering null takes the parameter service out, which the tab-layout test needs for
        // its first "off" case.
        ServiceFactory.register(IParameterReaderService.class, null);
        ThreadCache.clear();
        RequestContext.set(null);
    }

    @Test
    void extPackageNumbersAddRegisteredApps() {
        // Two app ids with an empty entry between the commas.
        System.setProperty("registedAppIds", "zz1,,zz2");
        List<String> numbers = Arrays.asList(BOSExtPackage.getExtPackageNumbers());
        assertTrue(numbers.containsAll(List.of("bos", "fi", "app_gl", "app_zz1", "app_zz2")));
        // the blank entry between the commas gives no package
        assertFalse(numbers.contains("app_"));
        // A distinct count equal to the size means no package number appears twice.
        assertEquals(numbers.size(), numbers.stream().distinct().count());
    }

    @Test
    void tabLayoutSwitchReadsTheCustomParameter() {
        assertFalse(TabLayoutUtil.enable()); // no parameter service: off
        ParameterReaderService params = new ParameterReaderService();
        ServiceFactory.register(IParameterReaderService.class, params);
        assertFalse(TabLayoutUtil.enable()); // parameter not set
        // The value is given in upper case and is still read as on.
        params.setCustomParameter("bos_tablayout_enable", "TRUE");
        assertTrue(TabLayoutUtil.enable());
    }

    @Test
    void cacheKeyJoinsClusterAndAccount() {
        System.setProperty("clusterName", "c1");
        // Cluster name and account id are joined with a dot: "c1" and "acct1" give "c1.acct1".
        assertEquals("c1.acct1", CacheKeyUtil.getAcctId());
    }

    @Test
    void kingScriptSwitches() {
        // With none of the properties set, every switch defaults to on.
        assertTrue(Plugin.enableRunKingScript()); // unset: on
        assertTrue(Plugin.enableRegisterKingScript());
        assertTrue(Plugin.enableKingScript("BillFormModel"));
        assertFalse(Plugin.enableKingScript("")); // the deprecated form needs a model type
        assertFalse(Plugin.enableRegisterKingScript("NoSuchModel"));
        // The property name carries tenant t1 from setUp, so only this tenant's register switch is
        // turned off.
        System.setProperty("kingscript.plugin.enable.t1", "false");
        assertFalse(Plugin.enableRegisterKingScript("BillFormModel"));
        assertTrue(Plugin.enableKingScript("EngineInitial")); // follows the run switch instead
        // With the service switch off, both the "ScriptInitial" check and the run switch report
        // off.
        System.setProperty("kingscript.service.enable", "false");
        assertFalse(Plugin.enableKingScript("ScriptInitial"));
        assertFalse(Plugin.enableRunKingScript());
    }

    @Test
    void differentialControlBitMasks() {
        DifferentialControlInfo info = new DifferentialControlInfo();
        // A new info has no lock bits set.
        assertEquals(0, info.getLockValue());
        info.addVisible("default", true);
        info.addVisible("edit", true);
        info.addVisible("audit", false);
        assertEquals(1 | 2 | 8, info.getVisibleValueInner());
        info.addLock("edit", true);
        info.addLock("submit", true);
        assertEquals(2 | 4 | 16, info.getLockValue());
        // The lookup ignores case: "EDIT" finds the lock added as "edit".
        assertTrue(info.isLock("EDIT"));
        // A status that was never given a lock yields null, not false.
        assertNull(info.isLock("audit"));
        info.setLocalCache(true);
        // Once marked as locally cached, the info rejects further changes with a KDException.
        assertThrows(KDException.class, () -> info.addLock("audit", true));
    }

    @Test
    void billTypeControlBitMasks() {
        BillTypeControlInfo info = new BillTypeControlInfo();
        // A comma-separated status list becomes a bit mask: "new,submit" gives 0x11, that is 17.
        info.setLockInStr("new,submit");
        assertEquals(0x11, info.getLock());
        assertTrue(info.isLock("submit"));
        assertFalse(info.isLock("edit"));
        assertFalse(info.isLock("init")); // unknown to the lock table
        // 0x02 | 0x20 = 0x22 sets the edit bit but not the new bit.
        info.setVisible(0x02 | 0x20);
        assertTrue(info.isVisible("edit"));
        assertFalse(info.isVisible("new"));
        assertTrue(info.isVisible("whatever")); // unknown statuses stay visible
        // An empty list clears every lock bit.
        info.setLockInStr("");
        assertEquals(0, info.getLock());
    }
}
