/*
 * Registers, once for all tests, operations, a link set, a permission control type, permission
 * items, a table define and an app number for one bill. It also registers net-control operations,
 * a plugin script, principal relations and enabled controls. Each test reads them through
 * EntityMetadataCache and checks both the stored values and what comes back for an entity with
 * nothing stored. There is no per-test cleanup, so later reads may come from the local cache.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

/** Per-entity runtime metadata (operations, link set, permission control, table defines, app) from the service. */
class EntityRuntimeMetaTest {
    /**
     * OTHER is never registered and stands for an entity with no runtime metadata.
     */
    private static final String BILL = "t5b_order", OTHER = "t5b_none";

    @BeforeAll
    static void register() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t5b_acct");
        RequestContext.set(rc);
        MetadataService ms = ServiceFactory.getService(MetadataService.class);
        // The two operations are stored in the order save, audit, and the tests expect that order
        // back from the list form.
        ms.putEntityOperationMeta(BILL, "save", "{\"key\":\"save\",\"type\":\"save\",\"name\":\"Save\"}");
        ms.putEntityOperationMeta(BILL, "audit", "{\"key\":\"audit\",\"type\":\"audit\"}");
        LinkSetElement linkSet = new LinkSetElement();
        linkSet.setTrackerTable("t5b_tracker");
        LinkSetItemElement item = new LinkSetItemElement();
        item.setParentEntityKey(BILL);
        item.setLinkEntityKey("entry_lk");
        // The empty segment between the commas is expected to be dropped by splitCtrlFldKeys,
        // leaving qty and amount.
        item.setCtrlFldKeys("qty,,amount");
        linkSet.setItems(List.of(item));
        ms.putEntityRuntimeMeta(BILL, RuntimeMetaType.LinkSet.getValue(), BILL, SerializationUtils.toJsonString(linkSet));
        PermissionControlType ctrl = new PermissionControlType();
        ctrl.setDimension("bos_org");
        ctrl.setDataDimensionField("org");
        ms.putEntityRuntimeMeta(BILL, RuntimeMetaType.PermissionControlType.getValue(), "CtrlType",
                SerializationUtils.toJsonString(ctrl));
        ms.putPermissionItems(BILL, Set.of("view", "save"));
        TableDefine table = new TableDefine();
        // 4711 is the table id used both in the stored define and as the key of the id lookup.
        table.setTableId(4711L);
        table.setTableNumber("t_t5b_order_entry");
        table.setEntityNumber(BILL);
        table.setEntityKey("entry");
        ms.putTableDefine(BILL, "entry", 4711L, SerializationUtils.toJsonString(table));
        ms.putBizAppNumber(BILL, "t5b_app");
        // audit and unaudit share group g1 and submit has none, so the grouped map should hold a
        // g1 list in that order and a null-key list with submit.
        ms.putEntityNetCtrlOperationMeta(BILL, "{\"key\":\"audit\",\"groupId\":\"g1\"}");
        ms.putEntityNetCtrlOperationMeta(BILL, "{\"key\":\"submit\"}");
        ms.putEntityNetCtrlOperationMeta(BILL, "{\"key\":\"unaudit\",\"groupId\":\"g1\"}");
        ms.putFormPluginScriptMeta("t5b_script", "model.setValue('qty', 1);");
        // The trustee numbers T1 and T2 of the two relations become the keys of
        // getPrincipalRelation.
        ms.putEntityPrincipalRelationMeta(BILL, "[{\"trustee\":{\"number\":\"T1\"}},{\"trustee\":{\"number\":\"T2\"}}]");
        ms.putEnabledControlsMap(BILL, Map.of("audit", List.of("qty")));
    }

    @AfterAll
    static void clean() {
        EntityMetadataCache.removeDataEntityTypeLocalCache(BILL);
        MetadataService ms = ServiceFactory.getService(MetadataService.class);
        // Null values are written over the link set and permission control entries.
        ms.putEntityRuntimeMeta(BILL, RuntimeMetaType.LinkSet.getValue(), BILL, null);
        ms.putEntityRuntimeMeta(BILL, RuntimeMetaType.PermissionControlType.getValue(), "CtrlType", null);
        RequestContext.set(null);
    }

    @Test
    void operations() {
        Map<String, Object> save = EntityMetadataCache.getDataEntityOperate(BILL, "save");
        assertEquals("Save", save.get("name"));
        assertSame(save, EntityMetadataCache.getDataEntityOperate(BILL, "save"), "kept in the local cache");
        assertEquals(List.of("save", "audit"),
                EntityMetadataCache.getDataEntityOperate(BILL).stream().map(m -> m.get("key")).toList());
        // Entities without operations, such as OTHER, are left out of the map rather than given an
        // empty list.
        Map<String, List<Map<String, Object>>> byEntity = EntityMetadataCache.getDataEntityOperations(List.of(BILL, OTHER));
        assertEquals(Set.of(BILL), byEntity.keySet());
        assertEquals("audit", byEntity.get(BILL).get(1).get("type"));
        assertTrue(EntityMetadataCache.getDataEntityOperations(List.of()).isEmpty());
        // An unknown operation key throws, and the message names the key.
        RuntimeException e = assertThrows(RuntimeException.class, () -> EntityMetadataCache.getDataEntityOperate(BILL, "t5b_unknown"));
        assertTrue(e.getMessage().contains("t5b_unknown"));
    }

    @Test
    void linkSetPermissionTableAndApp() {
        LinkSetElement linkSet = EntityMetadataCache.getLinkSet(BILL);
        assertEquals("t5b_tracker", linkSet.getTrackerTable());
        assertEquals(Set.of("qty", "amount"), linkSet.getItems().get(0).splitCtrlFldKeys());
        // Without a stored link set an empty element comes back, with no tracker table and no
        // items, rather than null.
        LinkSetElement none = EntityMetadataCache.getLinkSet(OTHER);
        assertNull(none.getTrackerTable());
        assertTrue(none.getItems().isEmpty());

        PermissionControlType ctrl = EntityMetadataCache.getPermissionControlType(BILL);
        assertEquals("bos_org", ctrl.getDimension());
        assertEquals("org", ctrl.getDataDimensionField());
        assertFalse(ctrl.isEmptyObject());
        // An entity with no control type gets an empty object, detected by isEmptyObject, not
        // null.
        assertTrue(EntityMetadataCache.getPermissionControlType(OTHER).isEmptyObject());

        Set<String> items = EntityMetadataCache.getPermissionItems(BILL);
        assertEquals(Set.of("view", "save"), items);
        // The returned set is read-only.
        assertThrows(UnsupportedOperationException.class, () -> items.add("delete"));
        assertTrue(EntityMetadataCache.getPermissionItems(OTHER).isEmpty());

        assertEquals("t_t5b_order_entry", EntityMetadataCache.loadTableDefine(BILL, "entry").getTableNumber());
        assertEquals("entry", EntityMetadataCache.loadTableDefine(4711L).getEntityKey());
        // No main table define was stored, so this lookup yields null.
        assertNull(EntityMetadataCache.loadMainTableDefine(BILL));

        assertEquals("t5b_app", EntityMetadataCache.getBizAppNumber(BILL));
        // A missing app number reads as an empty string, and the array form keeps input order with
        // the same empty entry.
        assertEquals("", EntityMetadataCache.getBizAppNumber(OTHER));
        assertEquals(List.of("", "t5b_app"), List.of(EntityMetadataCache.getBizAppNumbers(new String[] {OTHER, BILL})));
    }

    @Test
    void netCtrlScriptsRelationsAndControls() {
        Map<String, List<Map<String, Object>>> netCtrl = EntityMetadataCache.getDataEntityNetCtrlOperate(BILL);
        assertEquals(List.of("audit", "unaudit"), netCtrl.get("g1").stream().map(m -> m.get("key")).toList());
        // Operations without a group id are collected under the null key.
        assertEquals("submit", netCtrl.get(null).get(0).get("key"));
        assertTrue(EntityMetadataCache.getDataEntityNetCtrlOperate(OTHER).isEmpty());
        assertEquals("model.setValue('qty', 1);", EntityMetadataCache.getPluginScripts("t5b_script"));
        assertEquals(Set.of("T1", "T2"), EntityMetadataCache.getPrincipalRelation(BILL).keySet());
        assertTrue(EntityMetadataCache.getPrincipalRelation(OTHER).isEmpty());
        assertEquals(List.of("qty"), EntityMetadataCache.getEnabledControlsMap(BILL).get("audit"));
    }
}
