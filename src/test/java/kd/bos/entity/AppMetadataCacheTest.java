/*
 * Checks AppMetadataCache against the metadata service. setUp registers a deployed finance app
 * with an id and four menus, and an undeployed HR app without an id. It also sets one form, one
 * menu and one run-mode entity black list for finance. tearDown clears those lists and the caches,
 * so each test reads from the service again.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.product.ICoreProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

/** App info and menus: by id or number, all apps, visible and deployed apps, menus less black lists. */
class AppMetadataCacheTest {
    private static final String FIN = "t5dfin", HR = "t5dhr", FIN_ID = "T5DFINAPPID01";
    private final MetadataService ms = ServiceFactory.getService(MetadataService.class);
    private final ICoreProductSettingService product = ServiceFactory.getService(ICoreProductSettingService.class);
    private final RunModeService runMode = ServiceFactory.getService(RunModeService.class);

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t5d_acct");
        RequestContext.set(rc);
        // Clearing the cache before registering ensures the lookups below read the freshly stored
        // app infos.
        AppMetadataCache.removeCache();
        ms.putAppInfo(app(FIN_ID, FIN, "Finance", "2"));
        // HR is stored without an id and with deploy status "1"; the tests expect getAllAppInfo to
        // key it by its number and the visible list to leave it out.
        ms.putAppInfo(app(null, HR, "People", "1"));
        // Of the four menus, m2 is removed by the form black list, m3 by the menu black list and
        // m4 by the run-mode entity black list, so only m1 survives; m3 has no form id.
        ms.putAppMenus(FIN, SerializationUtils.toJsonString(List.of(menu("m1", "t5d_voucher"), menu("m2", "t5d_ledger"),
                menu("m3", null), menu("m4", "t5d_trial"))));
        product.setFormBlackList(FIN, List.of("t5d_ledger"));
        product.setAppMenuBlackList(FIN, List.of("m3"));
        runMode.setEntityBlacklist(runMode.getRunModeCode(), FIN, List.of("t5d_trial"));
    }

    @AfterEach
    void tearDown() {
        product.setFormBlackList(FIN, List.of());
        product.setAppMenuBlackList(FIN, List.of());
        runMode.setEntityBlacklist(runMode.getRunModeCode(), FIN, List.of());
        AppMetadataCache.removeCache();
        // Per-app local entries are separate from removeCache, so they are removed by number as
        // well.
        AppMetadataCache.removeAppmetaLocalCache(FIN, HR);
        RequestContext.set(null);
    }

    private static String app(String id, String number, String name, String deployStatus) {
        AppInfo info = new AppInfo();
        info.setId(id);
        info.setNumber(number);
        info.setName(new LocaleString(name));
        info.setDeployStatus(deployStatus);
        info.setVisible(true);
        return SerializationUtils.toJsonString(info);
    }

    private static AppMenuInfo menu(String id, String formId) {
        AppMenuInfo menu = new AppMenuInfo();
        menu.setId(id);
        menu.setAppId(FIN_ID);
        menu.setFormId(formId);
        return menu;
    }

    @Test
    void appInfos() {
        AppInfo fin = AppMetadataCache.getAppInfoByNumber(FIN);
        assertEquals("Finance", fin.getName().getLocaleValue());
        assertSame(fin, AppMetadataCache.getAppInfo(FIN_ID), "an id is turned into the number, then the local cache");
        assertEquals(HR, AppMetadataCache.getAppInfo(HR).getNumber());
        KDException e = assertThrows(KDException.class, () -> AppMetadataCache.getAppInfo("t5dnone"));
        assertEquals("bos.appMetaDataNotExist", e.getErrorCode().getCode());

        Map<String, AppInfo> all = AppMetadataCache.getAllAppInfo();
        assertEquals(FIN, all.get(FIN_ID).getNumber());
        assertEquals(HR, all.get(HR).getNumber());
        Map<String, AppInfo> visible = AppMetadataCache.getVisibleAndEnableAppInfos();
        assertTrue(visible.containsKey(FIN_ID));
        assertFalse(visible.containsKey(HR), "not deployed");

        // Storing a new name changes only the service; the cached map keeps the old name until
        // removeCache.
        ms.putAppInfo(app(FIN_ID, FIN, "Finance 2", "2"));
        assertEquals("Finance", AppMetadataCache.getAllAppInfo().get(FIN_ID).getName().getLocaleValue());
        AppMetadataCache.removeCache();
        assertEquals("Finance 2", AppMetadataCache.getAllAppInfo().get(FIN_ID).getName().getLocaleValue());
        // one app's own entry goes with removeAppmetaLocalCache
        assertEquals("Finance", AppMetadataCache.getAppInfoByNumber(FIN).getName().getLocaleValue());
        // removeCache did not drop the per-app entry read by getAppInfoByNumber, which still
        // showed the old name; only removeAppmetaLocalCache does.
        AppMetadataCache.removeAppmetaLocalCache(FIN);
        assertEquals("Finance 2", AppMetadataCache.getAppInfoByNumber(FIN).getName().getLocaleValue());
    }

    @Test
    void menus() {
        List<AppMenuInfo> menus = AppMetadataCache.getAppMenusInfoByAppId(FIN_ID);
        assertEquals(List.of("m1"), menus.stream().map(AppMenuInfo::getId).toList(), "run-mode, form and menu black lists applied");
        // After the menu black list is emptied, a call with the app number rather than its id
        // still returns one menu. Filtering again would have let m3 back in, so the list comes
        // from the cache.
        product.setAppMenuBlackList(FIN, List.of());
        assertEquals(1, AppMetadataCache.getAppMenusInfoByAppId(FIN).size(), "from the local cache");
        // HR has no menus stored, and an empty list comes back rather than an error.
        assertTrue(AppMetadataCache.getAppMenusInfoByAppId(HR).isEmpty());
    }
}
