/*
 * Checks that EntityTypeBuilder turns a chain of add calls into a bill type, and that
 * buildBaseDataType makes a base-data type with number, name and master id. The bill type gets
 * typed properties, table aliases, an entry holding a sub-entry, and base-data links. Fields
 * attach to the level opened last, and the two getHeader calls at the end lead back out of the
 * sub-entry and the entry before build. The static helpers getEntry and getBaseDataType find typed
 * parts of a built type by field key, and refuse a field of another kind.
 */
package kd.bos.testtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;

/** Job: build a bill type (all field kinds, an entry holding a sub-entry) and a base-data type in code. */
class EntityTypeBuilderTest {

    private static EntityTypeBuilder billBuilder() {
        return EntityTypeBuilder.builder("t4b_bill", BillEntityType.class)
                .addPKProp("id").addText("billno").addDecimal("amount").addInteger("qty").addDate("bizdate")
                .addDateTime("audittime").addCombo("color", List.of(new ValueMapItem("", "R", new LocaleString("Red"))))
                .addBoolean("closed").addBaseData("material", "t4b_material").addUser("creator")
                .addMuliLangText("remark")
                .addEntry("entryentity", "t4b_entry").addText("e_text")
                .addSubEntry("subentryentity", "t4b_sub").addDecimal("s_qty").getHeader().getHeader();
    }

    @Test
    void billTypeHasFieldsKeysEntriesParentsAndAliases() {
        EntityTypeBuilder builder = billBuilder();
        BillEntityType t = builder.build();
        // Base-data and user fields each add a LongProp named with "_id" ahead of the reference.
        // Multi-language text adds the "multilanguagetext" locale property ahead of its own. The
        // entry comes last as a single EntryProp, giving these 15 names.
        assertEquals(List.of("id", "billno", "amount", "qty", "bizdate", "audittime", "color", "closed", "material_id",
                "material", "creator_id", "creator", "multilanguagetext", "remark", "entryentity"),
                t.getProperties().stream().map(IDataEntityProperty::getName).toList());
        List<Class<?>> kinds = List.of(LongProp.class, TextProp.class, DecimalProp.class, IntegerProp.class, DateProp.class,
                DateTimeProp.class, ComboProp.class, BooleanProp.class, LongProp.class, BasedataProp.class, LongProp.class,
                UserProp.class, DynamicLocaleProperty.class, MuliLangTextProp.class, EntryProp.class);
        for (int i = 0; i < kinds.size(); i++) {
            IDataEntityProperty p = t.getProperties().get(i);
            // assertSame on getClass demands the exact class, so a subclass would fail. Every
            // property's parent must be the bill type itself.
            assertSame(kinds.get(i), p.getClass(), p.getName());
            assertSame(t, p.getParent(), p.getName());
        }
        // The header table is the key prefixed with "t_test_", routed to "base". The primary key
        // maps to "fid", and fields map to "f" plus their key.
        assertEquals("t_test_t4b_bill", t.getAlias());
        assertEquals("base", t.getDBRouteKey());
        assertEquals("id", t.getPrimaryKey().getName());
        assertEquals("fid", t.getPrimaryKey().getAlias());
        assertEquals("fbillno", t.getProperty("billno").getAlias());

        // base data: a stub type of the given key, linked to its "_id" field
        BasedataProp material = (BasedataProp) t.getProperty("material");
        assertEquals("t4b_material", EntityTypeBuilder.getBaseDataType(t, "material").getName());
        // The "_id" field serves as the reference's id property but is not the primary key.
        assertSame(t.getProperty("material_id"), material.getRefIdProp());
        assertFalse(((LongProp) material.getRefIdProp()).isPrimaryKey());
        // A user field refers to "bos_user" without naming a type.
        assertEquals("bos_user", ((UserProp) t.getProperty("creator")).getBaseEntityId());
        // multi-language text lives in the locale collection of the header
        assertSame(t.getProperty("multilanguagetext"), t.getLocaleProperty());

        EntryType entry = EntityTypeBuilder.getEntry(t, "entryentity");
        assertEquals("t4b_entry", entry.getName());
        // The entry's alias is its plain type name, without the header's prefix. Its key column is
        // "fentryid", and it sorts by "seq" first.
        assertEquals("t4b_entry", entry.getAlias());
        assertSame(t, entry.getParent());
        assertEquals("fentryid", entry.getPrimaryKey().getAlias());
        assertEquals("seq", entry.getSortProperties().get(0).getName());
        SubEntryType sub = (SubEntryType) ((SubEntryProp) entry.getProperty("subentryentity")).getItemType();
        assertSame(entry, sub.getParent());
        assertSame(sub, sub.getProperty("s_qty").getParent());
        // List.copyOf keeps the key set's iteration order: header, entry, then sub-entry.
        assertEquals(List.of("t4b_bill", "t4b_entry", "t4b_sub"), List.copyOf(t.getAllEntities().keySet()));
        // every build makes a fresh type
        assertNotSame(t, builder.build());

        // a field of the wrong kind is refused with its name in the message
        assertTrue(assertThrows(RuntimeException.class, () -> EntityTypeBuilder.getEntry(t, "billno")).getMessage().contains("billno"));
        assertThrows(RuntimeException.class, () -> EntityTypeBuilder.getBaseDataType(t, "nofield"));
    }

    @Test
    void baseDataTypeHasNumberNameAndMasterId() {
        BasedataEntityType bd = EntityTypeBuilder.buildBaseDataType("t4b_bd");
        assertEquals(List.of("id", "number", "name", "masterid"),
                bd.getProperties().stream().map(IDataEntityProperty::getName).toList());
        assertEquals("id", bd.getPrimaryKey().getName());
        assertEquals("number", bd.getNumberProperty());
        assertEquals("name", bd.getNameProperty());
        assertEquals("masterid", bd.getMasteridPropName());
        // The master id is a LongProp, and its type is reported as 1.
        assertEquals(1, bd.getMasteridType());
        assertInstanceOf(LongProp.class, bd.getProperty("masterid"));
    }
}
