package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: sub-types by property list, property lookup, field and entity dictionaries. */
class EntityTypeQueryTest {

    /**
     * Each test builds its own type, so the sub-types cached and the maps cleared in one test do
     * not carry into the other.
     */
    private static BillEntityType buildBill() {
        return EntityTypeBuilder.builder("t4q_bill", BillEntityType.class)
                .addPKProp("id").addText("billno").addDecimal("amount").addBaseData("material", "t4q_mat")
                .addMuliLangText("remark")
                .addEntry("entryentity", "entryentity").addText("e_text").addInteger("e_qty")
                .addSubEntry("subentryentity", "subentryentity").addText("s_text").build();
    }

    private static List<String> names(IDataEntityType t) {
        return t.getProperties().stream().map(IDataEntityProperty::getName).toList();
    }

    @Test
    void subEntityTypeKeepsOnlyTheAskedPropertiesAndTheirContainers() {
        BillEntityType t = buildBill();
        List<String> all = names(t);
        EntityType sub = t.getSubEntityType(Arrays.asList("remark", "billno", "entryentity.e_qty", "nosuchfield"));
        // unknown names are dropped; the key and the locale rows of a multi-language field come along
        assertEquals("t4q_bill[billno,entryentity.e_qty,remark]", sub.getExtendName());
        // The key leads, and billno comes before remark in source order, not in the order asked;
        // the extend name instead sorts the kept names.
        assertEquals(List.of("id", "billno", "remark", "multilanguagetext", "entryentity"), names(sub));
        // Inside the entry the asked field comes before the entry's key, and seq is not carried
        // over.
        assertEquals(List.of("e_qty", "id"), names(((EntryProp) sub.getProperty("entryentity")).getItemType()));
        // the same names in another order give the same cached sub-type; the source is untouched
        assertSame(sub, t.getSubEntityType(Arrays.asList("billno", "entryentity.e_qty", "nosuchfield", "remark")));
        // Comparing with the list taken first shows the sub-type is built apart and the source
        // type keeps every property.
        assertEquals(all, names(t));
        assertEquals(List.of("e_text", "e_qty", "subentryentity", "id", "seq"),
                names(t.getAllEntities().get("entryentity")));

        // a base-data field keeps its id property
        assertTrue(names(t.getSubEntityType(List.of("material"))).containsAll(List.of("material", "material_id")));

        // a sub-entry field pulls in the entry that holds it
        EntityType deep = t.getSubEntityType(List.of("subentryentity.s_text"));
        // Besides the key, only the entry is kept at header level; the sub-entry field sits two
        // levels down.
        assertEquals(List.of("id", "entryentity"), names(deep));
        EntityType entry = (EntityType) ((EntryProp) deep.getProperty("entryentity")).getItemType();
        assertEquals(List.of("subentryentity", "id"), names(entry));

        // An instance of the sub-type holds only the chosen properties, so amount has no place in
        // its type.
        DynamicObject obj = (DynamicObject) sub.createInstance();
        obj.set("billno", "B1");
        assertEquals("B1", obj.get("billno"));
        assertNull(obj.getDataEntityType().getProperties().get("amount"));
    }

    @Test
    void findPropertyAndFieldDictionaries() {
        BillEntityType t = buildBill();
        // case-insensitive, reaching entry fields; keys and seq of entries are qualified by entity name
        assertSame(t.getProperty("billno"), t.findProperty("BILLNO"));
        EntityType entry = t.getAllEntities().get("entryentity");
        assertSame(entry.getProperty("e_qty"), t.findProperty("e_qty"));
        assertSame(entry.getPrimaryKey(), t.findProperty("entryentity.id"));
        assertSame(entry.getProperty("seq"), t.findProperty("entryentity.seq"));
        // A bare seq resolves to nothing; only the name qualified by its entry finds it.
        assertNull(t.findProperty("seq"));
        assertNull(t.findProperty("nosuchfield"));

        // fields: field properties that are not system fields (no locale collection, no entry, no seq)
        assertEquals(List.of("id", "billno", "amount", "material_id", "material", "remark"),
                List.copyOf(t.getFields().keySet()));
        // The header comes first, then the entries in nesting order.
        assertEquals(List.of("t4q_bill", "entryentity", "subentryentity"), List.copyOf(t.getAllEntities().keySet()));
        // The header's fields come first, then the entry and sub-entry fields; entry keys and seq
        // are not among them.
        assertEquals(List.of("id", "billno", "amount", "material_id", "material", "remark", "e_text", "e_qty", "s_text"),
                List.copyOf(t.getAllFields().keySet()));
        // the maps are copies
        t.getAllFields().clear();
        t.getFields().clear();
        // Fresh calls after clearing still give full contents, 6 header fields here.
        assertTrue(t.getAllFields().containsKey("s_text"));
        assertEquals(6, t.getFields().size());
    }
}
