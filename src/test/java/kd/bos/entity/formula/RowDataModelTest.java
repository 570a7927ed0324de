/*
 * Checks RowDataModel, the field access that formulas use. It is built for one entry of a bill
 * type and pointed at an entry row with setRowContext. It then reads and writes that row's fields
 * and the header fields by name.
 */
package kd.bos.entity.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.testtools.EntityTypeBuilder;

/** Row data access for formulas: RowDataModel. */
class RowDataModelTest {

    @Test
    void rowModelReadsAndWritesFieldsOfTheActiveRow() {
        MainEntityType bill = EntityTypeBuilder.builder("t8_rowmodel", BillEntityType.class).addPKProp("id")
                .addDecimal("qty").addDecimal("price").addEntry("entryentity", "entryentity").addDecimal("eqty").addText("ename")
                .getHeader().build();
        DynamicObject head = (DynamicObject) bill.createInstance();
        head.set("qty", new BigDecimal("3"));
        head.set("price", new BigDecimal("40.5"));
        DynamicObjectCollection rows = head.getDynamicObjectCollection("entryentity");
        // Row 0 stays empty, and row 1 is the one made active.
        rows.addNew();
        DynamicObject row = rows.addNew();
        row.set("eqty", BigDecimal.valueOf(2));
        row.set("ename", " n1 ");

        RowDataModel model = new RowDataModel("entryentity", bill);
        model.setRowContext(row, 1);
        // Unqualified entry fields resolve on the active row and header fields on the header,
        // while the entry-qualified name reaches the same row with its spaces kept.
        assertEquals(BigDecimal.valueOf(2), model.getValue("eqty"));
        assertEquals(new BigDecimal("3"), model.getValue("qty"));
        assertEquals(" n1 ", model.getValue("entryentity.ename"));
        // Writes go straight to the underlying objects: to the row for an entry field, and to the
        // header for qty.
        model.setValue("eqty", new BigDecimal("9"));
        assertEquals(new BigDecimal("9"), row.get("eqty"));
        model.setValue("qty", new BigDecimal("7"));
        assertEquals(new BigDecimal("7"), head.get("qty"));

        OutValue<Object> out = new OutValue<>();
        // tryGetValue reports success and puts the value in out.
        assertTrue(model.tryGetValue("price", out));
        assertEquals(new BigDecimal("40.5"), out.get());
        // For an unknown field, tryGetValue returns false while getValue and setValue throw
        // KDException; building a model for an entry the type lacks throws the same.
        assertFalse(model.tryGetValue("nope", out));
        assertThrows(KDException.class, () -> model.getValue("nope"));
        assertThrows(KDException.class, () -> model.setValue("nope", 1));
        assertThrows(KDException.class, () -> new RowDataModel("noentry", bill));
    }
}
