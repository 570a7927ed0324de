/*
 * Builds a bill type with header fields, an entry, a sub-entry and a JSON text shadow of that
 * sub-entry. It then checks how each property converts, rounds, validates, displays and stores
 * values on a fresh instance. setUp puts a request context with a user id and Chinese as the
 * language before building. tearDown clears both that user's time zone and the context, so the
 * time-zone and current-language cases rely on that order. Each test reads and writes the shared
 * bill through the property objects of its own freshly built type, and some tests change those
 * properties (scale, lengths, password) before checking.
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.service.InteTimeZone;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: data objects of a built type and the field value rules that need no outside service. */
class FieldValueRulesTest {
    /**
     * User id written into the request context; tearDown uses the same id to drop the time zone
     * set in the date-time test.
     */
    private static final long USER = 940_004L;
    /**
     * Two value items shared by the single- and multi-select combo fields; the display checks
     * expect the names Red and Green for keys R and G.
     */
    private static final List<ValueMapItem> COLORS = List.of(new ValueMapItem("", "R", new LocaleString("Red")),
            new ValueMapItem("", "G", new LocaleString("Green")));

    private BillEntityType type;
    private DynamicObject bill;

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setUserId(String.valueOf(USER));
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        // getHeader() steps back from the sub-entry to its parent entry, where the sub-entry's
        // text shadow is then added, which is why the last test reads it from entry rows.
        type = EntityTypeBuilder.builder("t4v_bill", BillEntityType.class)
                .addPKProp("id").addText("billno").addDecimal("amount").addInteger("qty").addDateTime("audittime")
                .addCombo("color", COLORS).addMulCombo("colors", COLORS).addBillStatusProp("billstatus")
                .addBoolean("closed").addMuliLangText("remark")
                .addEntry("entryentity", "entryentity").addText("e_text").addLong("pid")
                .addSubEntry("subentryentity", "subentryentity").addDecimal("s_qty").getHeader()
                .addSubEntryTextProp("subentryentity_text", null).build();
        // A new instance carries the defaults the first test checks; each test gets a fresh type
        // and instance.
        bill = (DynamicObject) type.createInstance();
    }

    @AfterEach
    void tearDown() {
        // Clear the per-user zone so the Tokyo zone does not leak into later tests.
        InteTimeZone.setUserTimeZone(USER, null);
        RequestContext.set(null);
    }

    @Test
    void newObjectHasDefaultsAndDecimalRoundsToScaleAndChecksScope() {
        // Numeric and boolean fields start at zero or false rather than null, and the entry starts
        // with no rows.
        assertEquals(BigDecimal.ZERO, bill.get("amount"));
        assertEquals(0, bill.get("qty"));
        assertEquals(Boolean.FALSE, bill.get("closed"));
        assertTrue(bill.getDynamicObjectCollection("entryentity").isEmpty());

        DecimalProp amount = (DecimalProp) type.getProperty("amount");
        // Precision 6 with scale 2 leaves four integer digits: 12.345 rounds half up to 12.35,
        // -2.345 rounds to -2.35 and the integer 7 is padded to 7.00.
        amount.setPrecision(6);
        amount.setScale(2);
        amount.setFieldValue(null, bill, "12.345");
        assertEquals(new BigDecimal("12.35"), bill.get("amount"));
        amount.setFieldValue(null, bill, -2.345d);
        assertEquals(new BigDecimal("-2.35"), bill.get("amount"));
        amount.setFieldValue(null, bill, 7);
        assertEquals(new BigDecimal("7.00"), bill.get("amount"));
        // bad text and null (null not allowed) become zero
        for (Object bad : new Object[] {"abc", null}) {
            // Set a non-zero value first so the assertion proves that the bad input reset it.
            amount.setFieldValue(null, bill, 1);
            amount.setFieldValue(null, bill, bad);
            assertEquals(new BigDecimal("0.00"), bill.get("amount"));
        }
        // more integer digits than precision - scale
        assertThrows(KDBizException.class, () -> amount.setFieldValue(null, bill, "12345.1"));
        // Equality compares the numeric value, not the scale: 1.0 and 1.00 are equal.
        assertTrue(amount.isValueEquals("1.0", new BigDecimal("1.00")));

        amount.setMin(BigDecimal.ZERO);
        amount.setMax(new BigDecimal("100"));
        amount.setInclMax(true);
        // Scope (0,100] excludes 0 and includes 100; a null value is not checked against it.
        amount.setDataScope("(0,100]");
        assertFalse(amount.checkScope(0));
        assertTrue(amount.checkScope("0.01"));
        assertTrue(amount.checkScope(100));
        assertFalse(amount.checkScope("100.01"));
        assertTrue(amount.checkScope(null));
        // the web-API path rejects out-of-scope values, values that would be rounded and bad text
        assertThrows(KDBizException.class, () -> amount.setFieldValueForWebApi(null, bill, "150", false));
        assertThrows(KDBizException.class, () -> amount.setFieldValueForWebApi(null, bill, "1.234", false));
        assertThrows(KDBizException.class, () -> amount.setFieldValueForWebApi(null, bill, "x1", false));
        // A percent text is divided by 100: 12% is stored as 0.12.
        amount.setFieldValueForWebApi(null, bill, "12%", false);
        assertEquals(new BigDecimal("0.12"), bill.get("amount"));
        // Setting the scope adds exactly one validator beyond those of a fresh DecimalProp.
        assertEquals(1, amount.getValidators().size() - new DecimalProp().getValidators().size());
    }

    @Test
    void integerTextComboStatusAndTimeRules() {
        IntegerProp qty = (IntegerProp) type.getProperty("qty");
        // Integral text with a zero fraction is accepted; any non-zero fraction is rejected rather
        // than truncated.
        qty.setFieldValueForWebApi(null, bill, "12.00", false);
        assertEquals(12, bill.get("qty"));
        assertThrows(KDBizException.class, () -> qty.setFieldValueForWebApi(null, bill, "12.5", false));
        // beyond the int range: the stored value differs from the text
        assertThrows(KDBizException.class, () -> qty.setFieldValueForWebApi(null, bill, "3000000000", false));

        TextProp billno = (TextProp) type.getProperty("billno");
        // Lengths 2 to 5: a has 1 character and abcdef has 6, so both fail, and the web-API path
        // refuses the long one.
        billno.setMinLenth(2);
        billno.setMaxLenth(5);
        assertTrue(billno.checkScope(" ab "));
        assertFalse(billno.checkScope("a"));
        assertFalse(billno.checkScope("abcdef"));
        assertThrows(KDBizException.class, () -> billno.setFieldValueForWebApi(null, bill, "abcdef", false));
        billno.setFieldValueForWebApi(null, bill, "pw1", false);
        assertEquals("pw1", billno.getBasePropDisplayValue(bill));
        // A password field masks a non-empty value with six asterisks, but an empty value stays
        // empty.
        billno.setPassword(true);
        assertEquals("******", billno.getBasePropDisplayValue(bill));
        bill.set("billno", "");
        assertEquals("", billno.getBasePropDisplayValue(bill));

        ComboProp color = (ComboProp) type.getProperty("color");
        bill.set("color", "G");
        assertEquals("Green", color.getBasePropDisplayValue(bill));
        // An unknown key gives an empty name, not null.
        assertEquals("", color.getItemByName("X"));
        MulComboProp colors = (MulComboProp) type.getProperty("colors");
        // Empty and blank items are dropped and the rest are stored wrapped in commas: R,,G,
        // becomes ,R,G, and displays as the item names joined by a space.
        colors.setFieldValue(null, bill, "R,,G, ");
        assertEquals(",R,G,", bill.get("colors"));
        assertEquals("Red Green", colors.getBasePropDisplayValue(bill));
        // A value made only of separators is answered with true by the comparator.
        assertTrue(colors.getValueComparator().compareValue(",,"));
        BillStatusProp status = (BillStatusProp) type.getProperty("billstatus");
        BillStatusProp.StatusItemPro saved = new BillStatusProp.StatusItemPro();
        saved.setStatusKey("A");
        saved.setStatusName(new LocaleString("Saved"));
        // Status names come from the status item list; a key absent from it gives an empty string.
        status.setStatusItems(new ArrayList<>(List.of(saved)));
        assertEquals("Saved", status.getItemByName("A"));
        assertEquals("", status.getItemByName("Z"));

        TimeProp time = new TimeProp();
        time.setName("starttime");
        // The time field is registered on the already built type, so an instance created
        // afterwards carries it.
        type.registerSimpleProperty(time);
        DynamicObject row = (DynamicObject) type.createInstance();
        // the field default of a time is "empty" (-1), the stored default of a new object none
        assertEquals(-1, IFieldHandle.getFieldDefaultValue(null, time));
        assertNull(time.getBasePropDisplayValue(row));
        // Surrounding blanks are trimmed: 9:05:07 is 9*3600 + 5*60 + 7 = 32707 seconds; empty text
        // gives -1, while a bare 86400 and 24:00:00 fall outside one day and throw.
        assertEquals(32707, TimeProp.timeToSecond(" 9:05:07 ", "t"));
        assertEquals(-1, TimeProp.timeToSecond("", "t"));
        assertThrows(KDBizException.class, () -> TimeProp.timeToSecond("86400", "t"));
        assertThrows(KDBizException.class, () -> TimeProp.timeToSecond("24:00:00", "t"));
        // Stored seconds are shown again as HH:mm:ss.
        time.setFieldValueForWebApi(null, row, "01:01:01", false);
        assertEquals("01:01:01", time.getBasePropDisplayValue(row));
    }

    @Test
    void dateTimeParsesAndFormatsInTheUserTimeZone() throws Exception {
        // Tokyo is UTC+9, so the local 10:20:30 is stored as 01:20:30 UTC and formatted back to
        // the local text.
        InteTimeZone.setUserTimeZone(USER, TimeZone.getTimeZone("Asia/Tokyo"));
        DateTimeProp audit = (DateTimeProp) type.getProperty("audittime");
        audit.setFieldValue(null, bill, "2024-01-02 10:20:30");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2024-01-02 01:20:30.000", utc.format((Date) bill.get("audittime")));
        assertEquals("2024-01-02 10:20:30", audit.format(bill, (Date) bill.get("audittime")));
        // parse also takes a millisecond part after a third colon, kept as .456.
        assertEquals("2024-01-02 01:20:30.456", utc.format(audit.parse(bill, "2024-01-02 10:20:30:456")));
        // strict parsing: month 13 is an error, blank clears
        assertThrows(KDBizException.class, () -> audit.setFieldValue(null, bill, "2024-13-02 10:20:30"));
        audit.setFieldValue(null, bill, " ");
        assertNull(bill.get("audittime"));
    }

    @Test
    void multiLanguageTextKeepsOneValuePerLanguage() {
        MuliLangTextProp remark = (MuliLangTextProp) type.getProperty("remark");
        LocaleString value = new LocaleString();
        // Two languages give two rows in the multilanguagetext collection, one per language.
        value.setItem("zh_CN", "你好");
        value.setItem("en_US", "hello");
        bill.set("remark", value);
        ILocaleString stored = ((ILocaleString) bill.get("remark"));
        assertEquals("你好", stored.get("zh_CN"));
        assertEquals("hello", stored.get("en_US"));
        assertEquals(2, bill.getDynamicObjectCollection("multilanguagetext").size());
        // plain text goes to the current language only
        bill.set("remark", "你们好");
        assertEquals("你们好", ((ILocaleString) bill.get("remark")).get("zh_CN"));
        assertEquals("hello", ((ILocaleString) bill.get("remark")).get("en_US"));
        // A map of language codes to text is accepted as a value as well and updates en_US to hi.
        Map<String, String> map = new HashMap<>(Map.of("en_US", "hi"));
        bill.set("remark", map);
        assertEquals("hi", ((ILocaleString) bill.get("remark")).get("en_US"));

        // With a limit of 3 characters the stored remark passes, while value, now holding the
        // 8-character too long for en_US, fails.
        remark.setMaxLenth(3);
        assertTrue(remark.checkScope(((ILocaleString) bill.get("remark"))));
        value.setItem("en_US", "too long");
        assertFalse(remark.checkScope(value));
        // A number is not a valid value for this field and throws.
        assertThrows(RuntimeException.class, () -> bill.set("remark", 5));
    }

    @Test
    void entryRowsTreeNavigationAndSubEntryJsonShadow() {
        EntryProp entryProp = (EntryProp) type.getProperty("entryentity");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        // The comparator answers true for the still empty row collection.
        assertTrue(entryProp.getValueComparator().compareValue(rows));
        // tree: 1 [2 [3], 4], 5
        long[][] idPid = {{1, 0}, {2, 1}, {3, 2}, {4, 1}, {5, 0}};
        // Rows are added in tree order: indexes 0 to 4 hold ids 1 to 5, and pid 0 marks a root.
        for (long[] ip : idPid) {
            DynamicObject row = rows.addNew();
            row.set("id", ip[0]);
            row.set("pid", ip[1]);
        }
        // The insert position after a row skips its descendants: after row 1 (id 2) comes its
        // child row 2, so the new row goes at 3; after the last row, 4, it goes at 5.
        assertEquals(3, TreeEntryProp.getTreeEntryInsertPosition(rows, 1));
        assertEquals(5, TreeEntryProp.getTreeEntryInsertPosition(rows, 4));
        // Row 1 has one descendant row following it, row 2.
        assertEquals(1, TreeEntryProp.getEntryNextRowCount(rows, 1));
        // Selecting a row pulls in its whole subtree: row 0 (id 1) brings rows 1 to 3.
        assertArrayEquals(new int[] {1, 2}, TreeEntryProp.getTreeEntrySubRowsByIndexs(rows, new int[] {1}));
        assertArrayEquals(new int[] {0, 1, 2, 3}, TreeEntryProp.getTreeEntrySubRowsByIndexs(rows, new int[] {0}));
        // A row can be deleted only together with its children: row 1 alone fails because its
        // child row 2 would stay.
        assertFalse(TreeEntryProp.canDeleteTreeEntryRows(rows, new int[] {1}));
        assertTrue(TreeEntryProp.canDeleteTreeEntryRows(rows, new int[] {1, 2}));
        // Row 1 has parent id 1 while row 4 is a root, so they do not share a parent.
        assertFalse(TreeEntryProp.isHasSameParentNode(rows, new int[] {1, 4}, 0));

        DynamicObject replaced = new DynamicObject(rows.getDynamicObjectType());
        // setItem puts the given object itself at the index; an index past the five rows throws.
        entryProp.setItem(bill, 4, replaced);
        assertSame(replaced, entryProp.getItem(bill, 4));
        assertThrows(IndexOutOfBoundsException.class, () -> entryProp.getItem(bill, 9));
        entryProp.setEntryMustInput(true);
        entryProp.setDisplayName(new LocaleString("Entries"));
        // A must-input entry with a display name yields one validator.
        assertEquals(1, entryProp.getValidators().size());

        // the text shadow of the sub-entry: reading gives the rows as JSON and fills empty keys
        DynamicObject row = rows.get(0);
        // The new sub-row has no key yet; reading the shadow gives it a non-zero id that also
        // appears in the JSON data array.
        row.getDynamicObjectCollection("subentryentity").addNew().set("s_qty", new BigDecimal("3"));
        String json = (String) row.get("subentryentity_text");
        Object subId = row.getDynamicObjectCollection("subentryentity").get(0).getPkValue();
        assertTrue(((Long) subId) != 0L);
        assertEquals(subId, ((Number) JSON.parseObject(json).getJSONArray("data").getJSONObject(0).get("id")).longValue());
        // writing JSON with another row count rebuilds the rows, numbered from 1
        DynamicObject other = rows.get(1);
        other.set("subentryentity_text", json);
        // Row 1 had no sub-rows, so the one JSON row rebuilds its collection with the same
        // quantity.
        DynamicObjectCollection copied = other.getDynamicObjectCollection("subentryentity");
        assertEquals(1, copied.size());
        // compareTo is used so that a different scale of the stored 3 does not fail the check.
        assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) copied.get(0).get("s_qty")));
        assertEquals(1, copied.get(0).get("seq"));
        // Writing null leaves the existing sub-rows in place.
        other.set("subentryentity_text", null);
        assertEquals(1, copied.size());
    }
}
