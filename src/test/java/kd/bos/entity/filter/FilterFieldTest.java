/*
 * Checks FilterField.create, which resolves a dotted path against a bill type. The result is a
 * filter field with its name, full ORM name, owning entity key, SQL type and allowed compare
 * types. createFilterColumn turns that field into the column map sent to a client. A path through
 * an entry and a base-data field can also be converted to the base data's id field. Unknown or
 * empty paths give null.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.CompareTypeField;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.FieldProp;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: a field path -> filter field (ORM names, entry, DB type, compare types) and its client column. */
class FilterFieldTest {

    @BeforeEach
    void setUp() {
        FilterBuilderTest.signIn();
    }

    @AfterEach
    void tearDown() {
        RequestContext.set(null);
    }

    @SuppressWarnings("unchecked")
    private static List<String> dtoIds(Map<String, Object> column) {
        // Reads the column's compareTypes entry as a list of CompareTypeDto and maps it to their
        // ids.
        return ((List<CompareTypeDto>) column.get("compareTypes")).stream().map(CompareTypeDto::getId).toList();
    }

    @Test
    void pathsResolveToFieldsAndColumns() {
        // getHeader() on the entry builder returns to the header builder, so build() makes the
        // bill with the base-data field on the entry.
        BillEntityType t = EntityTypeBuilder.builder("t7ff_bill", BillEntityType.class).addPKProp("id")
                .addCombo("status", List.of(new ValueMapItem("", "A", new LocaleString("新建"))))
                .addEntry("entry", "t7ff_entry").addBaseData("basedata", "t7ff_mat").getHeader().build();

        FilterField name = FilterField.create(t, "entry.basedata.name");
        assertEquals("entry.basedata.name", name.getFieldName());
        // The full name replaces the entry key with the entry entity name: entry.basedata.name
        // becomes t7ff_entry.basedata.name.
        assertEquals("t7ff_entry.basedata.name", name.getFullFieldName());
        assertEquals("t7ff_entry", name.getEntityKey());
        assertEquals(java.sql.Types.NVARCHAR, name.getFieldType());
        assertEquals(List.of("59", "60", "67", "0", "83", "17", "18", "36", "37", "58", "22", "21", "32", "31"),
                name.getAllCompareTypes().stream().map(CompareType::getId).toList());
        Map<String, Object> col = name.createFilterColumn();
        assertEquals("basedata", col.get("type"));
        assertEquals("t7ff_mat", col.get("entityId"));
        // the client also gets the field-to-field compare types
        assertEquals(List.of("59", "60", "67", "0", "83", "17", "18", "36", "37", "58", "22", "21", "32", "31",
                "90", "91", "92", "93", "94", "95"), dtoIds(col));
        // convertToId drops the entry prefix and ends the path at id: basedata.id.
        assertEquals("basedata.id", name.convertToId().getFieldName());

        // the base data's id: number compares plus the empty checks
        Map<String, Object> idCol = FilterField.create(t, "entry.basedata.id").createFilterColumn();
        // The id field gets a shorter list of six ids.
        assertEquals(List.of("67", "83", "17", "18", "36", "37"), dtoIds(idCol));

        FilterField status = FilterField.create(t, "status");
        Map<String, Object> statusCol = status.createFilterColumn(false);
        assertEquals("enum", statusCol.get("type"));
        // items holds one element per combo value, and the status combo has one.
        assertEquals(1, ((List<?>) statusCol.get("items")).size());
        assertEquals(List.of("105", "17", "106", "18"), dtoIds(statusCol));
        // a compare type configured on the field is listed once, however often the field is asked
        CompareTypeConfig config = new CompareTypeConfig();
        config.addCompareTypeField(new CompareTypeField("900", new LocaleString("自定义"), null));
        ((FieldProp) t.findProperty("status")).setCompareTypeConfig(config);
        // Asked once before the check; the id 900 then appears once, ahead of the field's other
        // ids.
        status.createFilterColumn(false);
        assertEquals(List.of("900", "105", "17", "106", "18"), dtoIds(status.createFilterColumn(false)));

        // A path whose last part is no property gives null, and so does the empty path.
        assertNull(FilterField.create(t, "entry.nosuch"));
        assertNull(FilterField.create(t, ""));
    }
}
