/*
 * Builds one bill type with header fields of several kinds, a multi-language text, an entry and a
 * sub-entry, plus non-default settings. It then checks that a JSON round trip, an XML round trip
 * and clone each yield a separate type. Each copy must have the same structure and settings and
 * still create working data objects.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: metadata serialization (JSON, XML) and clone of a built bill type. */
class EntityItemTypesSerializationTest {

    private static BillEntityType buildBill() {
        BillEntityType t = EntityTypeBuilder.builder("t4s_bill", BillEntityType.class)
                .addPKProp("id").addText("number").addDecimal("amount").addInteger("qty").addDateTime("audittime")
                .addCombo("color", List.of(new ValueMapItem("", "R", new LocaleString("Red"))))
                .addBoolean("closed").addBillStatusProp("billstatus").addBaseData("material", "t4s_mat")
                .addMuliLangText("remark")
                .addEntry("entryentity", "entryentity").addText("e_text")
                .addSubEntry("subentryentity", "subentryentity").addDecimal("s_qty").build();
        // Each setting changed here from its default (bill number field, decimal scale and
        // precision, text length and password flag) is checked again on every copy by
        // assertSameSettings.
        t.setBillNo("number");
        DecimalProp amount = (DecimalProp) t.getProperty("amount");
        amount.setScale(2);
        amount.setPrecision(12);
        ((TextProp) t.getProperty("number")).setMaxLenth(30);
        ((TextProp) t.getProperty("number")).setPassword(true);
        return t;
    }

    /** Each entity with its properties (name, class, alias, primary key flag) in order. */
    private static String describe(MainEntityType t) {
        // Flattens every entity to name@alias<parent> followed by its properties as
        // name:class:alias, marking the primary key. Comparing two descriptions therefore checks
        // entity order, property order, classes and aliases at once.
        return t.getAllEntities().values().stream().map(e -> e.getName() + "@" + e.getAlias() + "<" + e.getParent() + ">"
                + e.getProperties().stream().map(p -> p.getName() + ":" + p.getClass().getSimpleName() + ":" + p.getAlias()
                        + (p == e.getPrimaryKey() ? ":pk" : ""))
                        .collect(Collectors.joining(",", "[", "]")))
                .collect(Collectors.joining("\n"));
    }

    private static void assertSameSettings(BillEntityType t, BillEntityType copy) {
        // The copy must be a distinct object, since equal descriptions alone would also pass for
        // the same instance.
        assertNotSame(t, copy);
        assertEquals(describe(t), describe(copy));
        assertEquals("number", copy.getBillNo());
        assertEquals("t4s_bill", copy.getDisplayName().getLocaleValue());
        DecimalProp amount = (DecimalProp) copy.getProperty("amount");
        assertEquals(2, amount.getScale());
        assertEquals(12, amount.getPrecision());
        assertEquals(30, ((TextProp) copy.getProperty("number")).getMaxLenth());
        assertTrue(((TextProp) copy.getProperty("number")).isPassword());
        // The combo item added with value R and name Red must survive, looked up by its value.
        assertEquals("Red", ((ComboProp) copy.getProperty("color")).getItemByName("R"));
        assertEquals("t4s_mat", ((BasedataProp) copy.getProperty("material")).getBaseEntityId());
        // the copy is usable: its multi-language field is linked to the copied locale rows
        DynamicObject obj = (DynamicObject) copy.createInstance();
        // The plain string becomes the current locale's value and adds one row to
        // multilanguagetext.
        obj.set("remark", "abc");
        assertEquals("abc", ((ILocaleString) obj.get("remark")).getLocaleValue());
        assertEquals(1, obj.getDynamicObjectCollection("multilanguagetext").size());
        // A sub-entry row created under an entry row must carry the copy's own sub-entry type, not
        // the source's, which shows the nested entity types were rebuilt for the copy.
        obj.getDynamicObjectCollection("entryentity").addNew().getDynamicObjectCollection("subentryentity").addNew();
        assertSame(copy.getAllEntities().get("subentryentity"),
                obj.getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("subentryentity").get(0)
                        .getDataEntityType());
    }

    @Test
    void jsonRoundTripKeepsPropertiesEntriesAndSettings() {
        BillEntityType t = buildBill();
        String json = EntityItemTypes.toJsonString(t);
        // _Type_ names the concrete class, which fromJsonString uses to pick the type to create;
        // an unknown name fails, as checked below.
        assertTrue(json.contains("\"_Type_\":\"BillEntityType\""));
        assertSameSettings(t, (BillEntityType) EntityItemTypes.fromJsonString(json));
        // unset defaults are not written: a fresh type's bill number field stays "billno"
        assertFalse(EntityItemTypes.toJsonString(new BillEntityType()).contains("BillNo"));
        assertEquals("billno", ((BillEntityType) EntityItemTypes.fromJsonString(
                EntityItemTypes.toJsonString(new BillEntityType()))).getBillNo());
        // Looking up an unregistered type name returns null rather than throwing, while
        // deserializing JSON that names it throws.
        assertNull(EntityItemTypes.getDataEntityType("T4NoSuchType"));
        assertThrows(RuntimeException.class, () -> EntityItemTypes.fromJsonString("{\"_Type_\":\"T4NoSuchType\"}"));
    }

    @Test
    void xmlRoundTripKeepsPropertiesEntriesAndSettings() {
        BillEntityType t = buildBill();
        String xml = EntityItemTypes.toXmlString(t);
        // The XML root element is the concrete class name, as _Type_ is in JSON.
        assertTrue(xml.startsWith("<BillEntityType>"));
        assertSameSettings(t, (BillEntityType) EntityItemTypes.fromXmlString(xml));
    }

    @Test
    void cloneIsADeepCopy() throws Exception {
        BillEntityType t = buildBill();
        BillEntityType copy = (BillEntityType) t.clone();
        assertSameSettings(t, copy);
        // properties belong to the copy, and changing them leaves the source as it was
        assertSame(copy, copy.getProperty("amount").getParent());
        ((DecimalProp) copy.getProperty("amount")).setScale(4);
        assertEquals(2, ((DecimalProp) t.getProperty("amount")).getScale());
        // Entry types are distinct objects too, not only the main type.
        assertNotSame(t.getAllEntities().get("entryentity"), copy.getAllEntities().get("entryentity"));
        // a copied field alone, through the serializer
        DecimalProp prop = (DecimalProp) EntityItemTypes.clone(t.getProperty("amount"));
        // EntityItemTypes.clone copies a single property, here keeping the scale of 2 set in
        // buildBill.
        assertNotSame(t.getProperty("amount"), prop);
        assertEquals(2, prop.getScale());
    }
}
