/*
 * Exercises report building blocks: column descriptions and cell formatting against a built bill
 * type with a password field and a base-data customer. It also covers filter info turning items
 * into filter text and QFilters, and paging through a cached data set in batches. The type is
 * built once and shared. The common-filter case registers the type's metadata only for the call
 * and removes it in a finally block, and reset clears the request context after every test.
 */
package kd.bos.entity.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.lang.Lang;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

class ReportTest {

    private static final String BILL = "t9_rpt_bill";
    /**
     * Built once for all tests; the static block marks pwd as a password field so its cells are
     * masked.
     */
    private static final BillEntityType TYPE = EntityTypeBuilder.builder(BILL, BillEntityType.class)
            .addPKProp("id").addText("billno").addText("pwd").addDecimal("qty").addDecimal("price")
            .addBaseData("customer", "t9_rpt_customer").build();

    static {
        ((TextProp) TYPE.getProperty("pwd")).setPassword(true);
    }

    @AfterEach
    void reset() {
        RequestContext.set(null);
    }

    /**
     * Makes a column with a currency and a number user format whose patterns group thousands with
     * commas, as the 1,234.5 cell below shows.
     */
    private static ReportColumn column(String key, String type, DynamicProperty prop) {
        ReportColumn c = new ReportColumn();
        c.setFieldKey(key);
        c.setFieldType(type);
        c.setFieldProperty(prop);
        c.setUserFormat(new FormatObject(new CurrencyFormatObject("\u00A5,", '.', ',', "1", "#,##0", "-\u00A5,"),
                new NumberFormatObject('.', ',', "1", "#,##0", "-"), null, null));
        return c;
    }

    @Test
    void columnsDescribeThemselvesAndFormatCells() {
        ReportColumn qty = column("qty", ReportColumn.TYPE_DECIMAL, TYPE.getProperty("qty"));
        ColumnStyle style = new ColumnStyle();
        style.setForeColor("#f00");
        style.setFontSize(14);
        qty.setStyle(style);
        Map<String, Object> desc = qty.createColumn();
        // A dotted key becomes an underscored data index.
        assertEquals("org_name", column("org.name", ReportColumn.TYPE_TEXT, null).createColumn().get("dataIndex"));
        // A decimal column is right-aligned with a number editor; the style's colour and font size
        // appear as fc and fs.
        assertEquals("right", desc.get("text-align"));
        assertEquals(Map.of("type", "number", "sc", 10, "sz", true), desc.get("editor"));
        assertEquals("#f00", desc.get("fc"));
        assertEquals(14, desc.get("fs"));
        ReportColumn check = column("closed", ReportColumn.TYPE_CHECKBOX, null);
        check.setCheckBoxReportShowStyle(1);
        check.setOTitleReport("Y");
        // With no false title set, ft falls back to 否; with no style set, fs is left out.
        assertEquals(Map.of("type", "checkbox", "s", 1, "tt", "Y", "ft", "否"), check.createColumn().get("editor"));
        assertFalse(check.createColumn().containsKey("fs"));

        DynamicObject row = new DynamicObject(TYPE);
        row.set("qty", new BigDecimal("1234.5"));
        row.set("price", new BigDecimal("2"));
        row.set("pwd", "secret");
        DynamicObject customer = new DynamicObject((DynamicObjectType) ((BasedataProp) TYPE.getProperty("customer")).getComplexType());
        customer.set("number", "C1");
        customer.set("name", "Acme");
        row.set("customer", customer);
        // 1234.5 is shown with a group separator and keeps its fraction.
        assertEquals("1,234.5", qty.getValue(row, null));
        assertEquals("******", column("pwd", ReportColumn.TYPE_TEXT, TYPE.getProperty("pwd")).getValue(row, null));
        // A base-data cell shows the name by default; with number,name both are joined by a space.
        // A key not on the row gives an empty string.
        assertEquals("Acme", column("customer", ReportColumn.TYPE_BASEDATA, TYPE.getProperty("customer")).getValue(row, null));
        ReportColumn both = column("customer", ReportColumn.TYPE_BASEDATA, TYPE.getProperty("customer"));
        both.setDisplayProp("number,name");
        assertEquals("C1 Acme", both.getValue(row, null));
        assertEquals("", column("nosuch", ReportColumn.TYPE_TEXT, null).getValue(row, null));

        FormulaProp formula = new FormulaProp();
        formula.setName("total");
        formula.setFormula("qty * price + 1");
        // The formula reads the row's fields: 1234.5 * 2 + 1 = 2470; a trailing zero fraction is
        // stripped before comparing.
        assertEquals("2470", column("total", ReportColumn.TYPE_FORMULA, formula).getValue(row, null).toString()
                .replaceAll("\\.0+$", ""));

        // Empty values and zeros a column does not show become null.
        assertNull(qty.formatCell(row, null, null));
        assertNull(qty.formatCell(row, BigDecimal.ZERO, null));
    }

    @Test
    void filterItemsBecomeQFiltersAndCommonFiltersComeFromTheEntity() {
        FilterInfo filter = new FilterInfo();
        // Items without a compare type use =; getLong gives the first org item, and both org items
        // are kept.
        filter.addFilterItem("org", 100L);
        filter.addFilterItem("name", "ab", "like");
        filter.addFilterItem("org", 200L);
        assertEquals(100L, filter.getLong("org"));
        assertEquals(2, filter.getFilterItems("org").size());
        assertNull(filter.getValue("nosuch"));
        // toString joins the items with AND in the order they were added.
        assertEquals("org = 100 AND name like 'ab' AND org = 200", filter.clone().toString());

        filter.setTableHeadFilterItems(List.of(new FilterItemInfo("name", "ab", CompareTypeEnum.LEFTLIKE.getId()),
                new FilterItemInfo("qty", List.of(1, 2), "="), new FilterItemInfo("remark", null, CompareTypeEnum.ISNULL.getId()),
                new FilterItemInfo("amount", List.of(1, 5), CompareTypeEnum.BETWEEN.getId())));
        // Head filters: LEFTLIKE matches a prefix, a list with = becomes IN, ISNULL needs no value
        // and BETWEEN over [1, 5] becomes an inclusive pair of bounds.
        assertEquals("[name LIKE 'ab%', qty IN (1,2), remark IS NULL, amount >= 1 AND amount <= 5]",
                filter.getHeadFilters().toString());

        RequestContext rc = new RequestContext();
        rc.setAccountId("t9acct");
        rc.setUserId("9801");
        rc.setLang(Lang.en_US);
        RequestContext.set(rc);
        // addCommFilter reads the entity from the metadata service, so the type is stored there as
        // JSON under the bill name.
        MetadataService metadata = ServiceFactory.getService(MetadataService.class);
        metadata.putEntityMeta(BILL, EntityItemTypes.toJsonString(TYPE), "1");
        FilterCondition condition = new FilterCondition();
        condition.addFilterRow(new SimpleFilterRow("", CompareTypeEnum.GREATER.getId(), "qty", "", "AND",
                new ArrayList<>(List.of(new FilterValue(5)))));
        try {
            filter.addCommFilter(BILL, condition, null, null);
        } finally {
            // Drop the cached type and the stored metadata whether or not the call throws, so
            // other tests do not see them.
            EntityMetadataCache.removeDataEntityTypeLocalCache(BILL);
            metadata.putEntityMeta(BILL, null, null);
        }
        assertEquals("qty > 5", filter.getCommFilter(BILL).toString());
        assertNull(filter.getCommFilter("other"));

        ReportQueryParam param = new ReportQueryParam();
        // The language of a new query parameter comes from the request context set above.
        assertEquals(Lang.en_US, param.getMulLang());
    }

    @Test
    void batchesPageThroughTheCachedDataSet() {
        List<Object[]> values = new ArrayList<>();
        // Five rows with n = 0 to 4.
        for (int i = 0; i < 5; i++) {
            values.add(new Object[] {i});
        }
        ReportBatchQueryInfo info = new ReportBatchQueryInfo();
        info.setCountPerBatch(2);
        // No data set yet gives zero batches; five rows at two per batch give ceil(5/2) = 3.
        assertEquals(0, info.getBatchCount());
        info.setBatchByDataSetCacheId(new DataSet(new String[] {"n"}, values).cache().getCacheId());
        assertEquals(3, info.getBatchCount());
        // Batch indexes start at 0: batch 1 holds rows 2 and 3, and the last batch the leftover
        // row 4.
        info.setCurrentBatchIndex(1);
        assertEquals(List.of(2, 3), info.getCurrentBatchRows().stream().map((Row r) -> r.get("n")).toList());
        info.setCurrentBatchIndex(2);
        assertEquals(List.of(4), info.getCurrentBatchRows().stream().map((Row r) -> r.get("n")).toList());
        // An unknown cache id sets the count back to zero.
        info.setBatchByDataSetCacheId("no-such-cache");
        assertEquals(0, info.getBatchCount());
    }
}
