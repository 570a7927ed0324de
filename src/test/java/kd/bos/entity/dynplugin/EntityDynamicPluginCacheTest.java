/*
 * Exercises EntityDynamicPluginCache for the t5h_order entity. The plugins of an operation are
 * found by event method, first in runtime metadata and otherwise through the design-time plugin
 * service. The design-time list is written back as runtime metadata and cached until a clear by
 * plugin id. A second test registers script proxy plugins of an operation into a plugin list. Both
 * tests share the design-time plugins added once before all tests and the static cache, which is
 * cleared per operation key afterwards.
 */
package kd.bos.entity.dynplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynamicPluginService;
import kd.bos.service.metadata.MetadataService;

/** Dynamic plugins of an entity operation: runtime metadata, else design time (written back), cleared by plugin id. */
class EntityDynamicPluginCacheTest {
    private static final String ORDER = "t5h_order";
    /**
     * The runtime metadata type under which the plugin lists are stored and read, one per
     * operation key.
     */
    private static final int DYN = RuntimeMetaType.DynPlugin.getValue();
    private static final MetadataService ms = ServiceFactory.getService(MetadataService.class);
    private static final DynamicPluginService design = ServiceFactory.getService(DynamicPluginService.class);

    @BeforeAll
    static void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t5h_acct");
        // Every call in the tests runs with this context; tearDown sets it back to null.
        RequestContext.set(rc);
        // save gets one plugin for every event (ALL) and one for beforeExecute only; unaudit gets
        // one for every event.
        design.addDynamicPlugin("t5h_p1", "t5h_b1", ORDER, "save", new DynPlugin("ALL", "ks.t5h.SaveA"));
        design.addDynamicPlugin("t5h_p2", "t5h_b2", ORDER, "save", new DynPlugin("beforeExecute", "ks.t5h.SaveB"));
        design.addDynamicPlugin("t5h_p4", "t5h_b4", ORDER, "unaudit", new DynPlugin("ALL", "ks.t5h.Unaudit"));
    }

    @AfterAll
    static void tearDown() {
        // Clears every operation key the tests touch, t5h_noop included, so the static cache does
        // not carry these entries beyond this class.
        EntityDynamicPluginCache.batchClearCache(List.of(Map.of("formNumber", ORDER, "operationkey", "save"),
                Map.of("formNumber", ORDER, "operationkey", "submit"), Map.of("formNumber", ORDER, "operationkey", "audit"),
                Map.of("formNumber", ORDER, "operationkey", "unaudit"), Map.of("formNumber", ORDER, "operationkey", "t5h_noop")));
        RequestContext.set(null);
    }

    private static List<String> classes(String eventmethod, String op) {
        // Maps each plugin found for the event method and operation to its class name, in the
        // order returned.
        return EntityDynamicPluginCache.getDynamicPlugins(ORDER, eventmethod, op).stream().map(DynPlugin::getClassName).toList();
    }

    @Test
    void loadCacheAndClear() {
        // The first lookup of save finds no runtime metadata and reads design time; asking for ALL
        // yields only the plugin registered under ALL.
        assertEquals(List.of("ks.t5h.SaveA"), classes("ALL", "save"));
        // The list written back covers the whole operation, so it also holds the beforeExecute
        // plugin that was not asked for.
        assertTrue(ms.loadEntityRuntimeMeta(ORDER, DYN, "save").contains("ks.t5h.SaveB"), "written back to runtime metadata");
        assertEquals(List.of("ks.t5h.SaveB"), classes("beforeExecute", "save"));
        // Nothing was registered for afterExecute, and the ALL plugin is not returned for it.
        assertTrue(classes("afterExecute", "save").isEmpty());

        // runtime metadata comes before design time
        ms.putEntityRuntimeMeta(ORDER, DYN, "submit", "{\"ALL\":[{\"eventmethod\":\"ALL\",\"className\":\"ks.t5h.Submit\"}]}");
        // submit has no design-time plugins, so this class can only come from the JSON just
        // stored.
        assertEquals(List.of("ks.t5h.Submit"), classes("ALL", "submit"));
        // none at all: "{}" is written back
        assertTrue(classes("ALL", "audit").isEmpty());
        // Even with no plugins, the operation gets a runtime entry: the empty JSON object.
        assertEquals("{}", ms.loadEntityRuntimeMeta(ORDER, DYN, "audit"));

        // Added after save was cached; lookups keep returning the cached list until a clear by id.
        design.addDynamicPlugin("t5h_p3", "t5h_b3", ORDER, "save", new DynPlugin("ALL", "ks.t5h.SaveC"));
        assertEquals(List.of("ks.t5h.SaveA"), classes("ALL", "save"), "still the cached plugins");
        // An id that belongs to no plugin clears nothing.
        EntityDynamicPluginCache.clearCacheByDynPluginIds(List.of("t5h_unknown"));
        assertEquals(List.of("ks.t5h.SaveA"), classes("ALL", "save"));
        // Clearing by the new plugin's id drops save, so the next lookup reads SaveC as well,
        // after SaveA.
        EntityDynamicPluginCache.clearCacheByDynPluginIds(List.of("t5h_p3"));
        assertEquals(List.of("ks.t5h.SaveA", "ks.t5h.SaveC"), classes("ALL", "save"));
    }

    @Test
    void kingScriptProxyRegistration() {
        List<Map<String, Object>> operatePlugins = new ArrayList<>();
        // The list starts with the operation proxy plugin entry taken from the factory.
        operatePlugins.add(EntityDynamicProxyPluginFactory.getProxyPlugin(EntityDynamicProxyPluginFactory.OPERATE_PLUGIN));
        KingScriptEntityDynamicProxyPluginFactory.create(KingScriptEntityDynamicProxyPluginFactory.PluginObject
                .createOperatePluginProxy(operatePlugins, ORDER, "unaudit")).register();
        // register appended one map for the unaudit plugin and left the first entry in place.
        assertEquals(2, operatePlugins.size());
        assertEquals("kd.bos.entity.plugin.OperationDynamicProxyPlugin", operatePlugins.get(0).get("className"));
        // The appended map holds exactly these four keys: the script class, rowKey 0, enabled, and
        // type 4.
        assertEquals(Map.of("className", "ks.t5h.Unaudit", "rowKey", 0, "enabled", true, "type", 4), operatePlugins.get(1));

        List<Map<String, Object>> none = new ArrayList<>();
        KingScriptEntityDynamicProxyPluginFactory.create(KingScriptEntityDynamicProxyPluginFactory.PluginObject
                .createOperatePluginProxy(none, ORDER, "t5h_noop")).register();
        // With no plugins for the operation nothing is added, not even a proxy entry.
        assertTrue(none.isEmpty());
    }
}
