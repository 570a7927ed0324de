package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: split bills into extended rows per entity (header, entry, sub-entry) with their positions. */
class ExtendedDataEntitySetTest {

    /**
     * Each row reads data-entity index/row/sub-row/bill number/bill pk; for example 1/1/0/NO-1/101
     * is the second entry row of bill 1.
     */
    private static String pos(ExtendedDataEntity[] rows) {
        return Arrays.stream(rows).map(e -> e.getDataEntityIndex() + "/" + e.getRowIndex() + "/" + e.getSubRowIndex() + "/"
                + e.getBillNo() + "/" + e.getBillPkId()).toList().toString();
    }

    @Test
    void parseFindAndBillNo() {
        BillEntityType t = EntityTypeBuilder.builder("t4x_bill", BillEntityType.class)
                .addPKProp("id").addText("billno")
                .addEntry("entryentity", "entryentity").addText("e_text")
                .addSubEntry("subentryentity", "subentryentity").addText("s_text").build();
        // bill b has b + 1 entry rows, each with two sub-entry rows
        DynamicObject[] bills = new DynamicObject[2];
        for (int b = 0; b < 2; b++) {
            bills[b] = (DynamicObject) t.createInstance();
            bills[b].set("id", 100L + b);
            bills[b].set("billno", "NO-" + b);
            // r <= b gives bill 0 one entry row and bill 1 two, so 3 entry rows and 6 sub-entry
            // rows in all.
            for (int r = 0; r <= b; r++) {
                DynamicObject row = bills[b].getDynamicObjectCollection("entryentity").addNew();
                row.getDynamicObjectCollection("subentryentity").addNew();
                row.getDynamicObjectCollection("subentryentity").addNew();
            }
        }
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        set.Parse(bills);
        assertEquals("[0/0/0/NO-0/100, 1/0/0/NO-1/101]", pos(set.FindByEntityKey("t4x_bill")));
        assertEquals("[0/0/0/NO-0/100, 1/0/0/NO-1/101, 1/1/0/NO-1/101]", pos(set.FindByEntityKey("entryentity")));
        // Sub-entry rows are ordered by bill, then entry row, then sub-row.
        assertEquals("[0/0/0/NO-0/100, 0/0/1/NO-0/100, 1/0/0/NO-1/101, 1/0/1/NO-1/101, 1/1/0/NO-1/101, 1/1/1/NO-1/101]",
                pos(set.FindByEntityKey("subentryentity")));
        // An unknown entity key gives an empty array, not null.
        assertEquals(0, set.FindByEntityKey("nosuchentity").length);

        // bill number: the bill's number field, a base data's number, "" when the field is unset or unknown
        assertEquals("NO-1", set.getBillNo(bills[1]));
        BasedataEntityType bdType = EntityTypeBuilder.buildBaseDataType("t4x_bd");
        DynamicObject bd = (DynamicObject) bdType.createInstance();
        bd.set("number", "BD-1");
        assertEquals("BD-1", set.getBillNo(bd));
        // The bill number field is read from the type on each call, so renaming it changes the
        // result for bills already built.
        t.setBillNo("nosuchfield");
        assertEquals("", set.getBillNo(bills[1]));

        // rows added by hand join the parsed ones; an empty batch keeps them, an empty batch with a type resets them
        set.AddExtendedDataEntities("t4x_bill", List.of(new ExtendedDataEntity(bd, 5, 0, "BD-1")));
        // 2 parsed header rows plus the one added by hand.
        assertEquals(3, set.FindByEntityKey("t4x_bill").length);
        set.Parse(new DynamicObject[0]);
        assertEquals(3, set.FindByEntityKey("t4x_bill").length);
        set.Parse(new DynamicObject[0], t);
        assertEquals(0, set.FindByEntityKey("t4x_bill").length);
        // The map keeps three keys after the reset, one for each entity of the bill, each with no
        // rows.
        assertEquals(3, set.getExtDataEntityMap().size());
        // A null batch throws instead of resetting.
        assertThrows(KDException.class, () -> set.Parse(null, t));
    }
}
