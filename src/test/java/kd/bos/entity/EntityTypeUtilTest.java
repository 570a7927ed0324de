/*
 * Tests EntityTypeUtil against one bill type: filter fields and filter columns, key fields, list
 * fields padded with extra fields, and the list of entries with their parent keys and key fields.
 * The bill has a bill number, a status, a base-data customer, an amount and one entry holding its
 * own key and a decimal quantity. The product settings service holds shared state for the form
 * key: one test marks fields of the bill as hidden, and tearDown sets that list back to empty
 * after every test, so no other test sees those fields hidden.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.product.ICoreProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.testtools.EntityTypeBuilder;

/** Filter fields and columns, key, list and primary-key fields, entries of a bill type. */
class EntityTypeUtilTest {
    /**
     * Form key of the built bill, also used as the key under which hidden fields are stored in the
     * product settings.
     */
    private static final String BILL = "t5e_order";
    private final ICoreProductSettingService product = ServiceFactory.getService(ICoreProductSettingService.class);
    /**
     * JUnit creates a new test instance for each test method by default, so each test gets a
     * freshly built bill.
     */
    private final BillEntityType bill = build();

    private static BillEntityType build() {
        // The entry adds its own "id" key after addEntry; that key is why "entry.id" shows up
        // among the list and key fields.
        BillEntityType bill = EntityTypeBuilder.builder(BILL, BillEntityType.class).addPKProp("id").addText("billno")
                .addBillStatusProp("billstatus").addBaseData("customer", "t5e_customer").addAmount("total", null)
                .addEntry("entry", "entry").addPKProp("id").addDecimal("qty").build();
        // Naming the bill number and status fields is what getKeyFields reports under billNo and
        // billStatus, and what lets getAllListField append billstatus.
        bill.setBillNo("billno");
        bill.setBillStatus("billstatus");
        return bill;
    }

    @AfterEach
    void tearDown() {
        // An empty list undoes the hiding done in filterFieldsAndColumns, so it does not carry
        // over to the next test.
        product.setFormDisVisitField(BILL, List.of());
    }

    /**
     * The same qualified name, such as entry.qty, serves as both the field's key and its field
     * name.
     */
    private static ListField field(String name) {
        ListField field = new ListField(name);
        field.setFieldName(name);
        return field;
    }

    private List<String> filterFieldNames(GetFilterFieldsParameter param) {
        return EntityTypeUtil.getFilterFields(param).stream().map(FilterField::getFieldName).toList();
    }

    @Test
    void filterFieldsAndColumns() {
        GetFilterFieldsParameter param = new GetFilterFieldsParameter(bill);
        List<String> names = filterFieldNames(param);
        // The customer reference yields number and name subfields rather than the reference
        // itself, and the entry field qty is listed unqualified.
        assertTrue(names.containsAll(List.of("billno", "billstatus", "customer.number", "customer.name", "total", "qty")));
        // Restricting to the main entity drops the entry's qty, and asking for base-data id fields
        // adds customer.id.
        param.setOnlyMainEntityField(true);
        param.setNeedBasedataIdField(true);
        List<FilterField> mainOnly = EntityTypeUtil.getFilterFields(param);
        assertFalse(mainOnly.stream().anyMatch(f -> f.getFieldName().equals("qty")));
        FilterField customerId = mainOnly.stream().filter(f -> f.getFieldName().equals("customer.id")).findFirst().get();
        assertEquals("customer", customerId.getCaption().toString(), "id field captioned by the reference");

        // hidden fields of the product settings: dropped in compatible product mode; the licence has no mode
        product.setFormDisVisitField(BILL, List.of("customer", "t5e_nosuch"));
        // A fresh parameter is needed because the earlier one still has the main-entity and
        // id-field flags set.
        param = new GetFilterFieldsParameter(bill);
        param.setbCompatibleProductMode(true);
        names = filterFieldNames(param);
        assertFalse(names.contains("customer.number"));
        assertTrue(names.containsAll(List.of("billno", "total", "qty")));

        // Even without compatible mode set on this parameter, the columns leave out every customer
        // field while the hidden list is in force.
        List<Map<String, Object>> columns = EntityTypeUtil.createFilterColumns(new GetFilterFieldsParameter(bill));
        assertFalse(columns.stream().anyMatch(c -> String.valueOf(c.get("fieldName")).startsWith("customer")));
        Map<String, Object> qty = columns.stream().filter(c -> "qty".equals(c.get("fieldName"))).findFirst().get();
        // An entry field's column carries the key of its entry, and the decimal qty is typed as
        // number.
        assertEquals("entry", qty.get("entryEntity"));
        assertEquals("number", qty.get("type"));
    }

    @Test
    void listKeyAndPkFields() {
        assertEquals(Map.of("billNo", "billno", "billStatus", "billstatus"), EntityTypeUtil.getKeyFields((MainEntityType) bill));
        // With true, the listed fields are followed by billstatus flagged as a lookup, then the
        // header key id and the key of the listed entry, entry.id.
        List<ListField> all = EntityTypeUtil.getAllListField(bill, List.of(field("entry.qty"), field("billno")), true);
        assertEquals(List.of("entry.qty", "billno", "billstatus", "id", "entry.id"), all.stream().map(ListField::getFieldName).toList());
        assertTrue(all.get(2).isLookup());
        // With false, billstatus is not appended, but both keys still follow the listed fields.
        assertEquals(List.of("entry.qty", "billno", "id", "entry.id"), EntityTypeUtil.getAllListField(bill,
                List.of(field("entry.qty"), field("billno")), false).stream().map(ListField::getFieldName).toList());
        // A field under an unknown entity adds no key, so only the header key id remains, tagged
        // with the bill's name.
        List<ListField> pks = EntityTypeUtil.getValidPkFields(bill, List.of(field("t5e_nosuch.qty")));
        assertEquals(List.of("id"), pks.stream().map(ListField::getFieldName).toList());
        assertEquals(BILL, pks.get(0).getEntityName());

        // The header comes first as an entry of its own, with an empty parent key and a key field
        // qualified by the bill name.
        List<EntryEntityDto> entries = EntityTypeUtil.getEntryEntities(bill);
        assertEquals(List.of(BILL, "entry"), entries.stream().map(EntryEntityDto::getKey).toList());
        assertEquals("", entries.get(0).getParentKey());
        assertEquals(BILL + ".id", entries.get(0).getPkFieldName());
        assertEquals(BILL, entries.get(1).getParentKey());
        assertEquals("entry.id", entries.get(1).getPkFieldName());
    }
}
