/*
 * Tests NumberFormatProvider, which works out how each entry row's values are formatted from the
 * base data that row refers to. A static bill type holds one entry with currency, unit and org
 * references, an amount controlled by the currency, a price of scale 3 shown even when zero, and a
 * date-time shown in the org's time zone. The static block adds the fields read from the
 * referenced rows and registers a quantity controlled by the unit. The test fills one row with
 * references and one without, then checks the currency, unit and time-zone tables and the result
 * for each field.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TransType;
import kd.bos.testtools.EntityTypeBuilder;

class NumberFormatProviderTest {

    /**
     * Used both as the id of a row's org reference and as the org whose time zone is registered.
     */
    private static final long ORG = 9501L;
    private static final BillEntityType TYPE = EntityTypeBuilder.builder("t9_nf_bill", BillEntityType.class)
            .addPKProp("id").addEntry("entry", "t9_nf_entry").addCurrency("currency").addUnit("unit", null)
            .addMainOrg("org").addAmount("amount", "currency").addDecimal("price").addDateTime("happen").build();
    /**
     * Static initializers run in textual order, so TYPE and ENTRY both exist by the time the
     * static block below uses them.
     */
    private static final EntryType ENTRY = EntityTypeBuilder.getEntry(TYPE, "entry");

    static {
        // The currency's sign and its amount and price precisions are what end up in the currency
        // table as cs, ap and pp.
        DynamicObjectType currency = complex("currency");
        currency.registerSimpleProperty(prop(new TextProp(), "sign"));
        currency.registerSimpleProperty(prop(new IntegerProp(), "amtprecision"));
        currency.registerSimpleProperty(prop(new IntegerProp(), "priceprecision"));
        // Three integer fields go on the unit type; the test only sets precision, which appears in
        // the unit table as ps.
        for (String p : new String[] {"precision", "precisionaccount", "conversiontype"}) {
            complex("unit").registerSimpleProperty(prop(new IntegerProp(), p));
        }
        // The quantity takes its scale from the row's unit: 2.5 with a kg unit of precision 3
        // comes out as 2.500.
        QtyProp qty = prop(new QtyProp(), "qty");
        qty.setControlPropName("unit");
        ENTRY.registerSimpleProperty(qty);
        ((DecimalProp) ENTRY.getProperty("price")).setScale(3);
        ((DecimalProp) ENTRY.getProperty("price")).setZeroShow(true);
        ((DateTimeProp) ENTRY.getProperty("happen")).setTimeZoneTransType(TransType.ORGTIMEZONE.getValue());
    }

    /**
     * Name and alias are set to the same string; the generic return keeps the concrete property
     * type for the caller.
     */
    private static <T extends kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty> T prop(T p, String name) {
        p.setName(name);
        p.setAlias(name);
        return p;
    }

    private static DynamicObjectType complex(String field) {
        // Referenced rows are built on this type, so they carry the fields the static block
        // registered on it.
        return (DynamicObjectType) ((BasedataProp) ENTRY.getProperty(field)).getComplexType();
    }

    /**
     * keyValues alternates field names and values, so it needs an even length; the loop takes them
     * two at a time.
     */
    private static DynamicObject ref(String field, long id, String number, Object... keyValues) {
        DynamicObject o = new DynamicObject(complex(field));
        o.set("id", id);
        o.set("number", number);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.set((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    @AfterEach
    void reset() {
        // Clears the org time zone and request context set by the test, so no later test inherits
        // them.
        InteTimeZone.setOrgTimeZone(ORG, null);
        RequestContext.set(null);
    }

    @Test
    void precisionFollowsTheCurrencyAndUnitOfEachRow() {
        RequestContext rc = new RequestContext();
        rc.setUserId("9502");
        RequestContext.set(rc);
        InteTimeZone.setOrgTimeZone(ORG, TimeZone.getTimeZone("Asia/Tokyo"));
        DynamicObject bill = new DynamicObject(TYPE);
        DynamicObjectCollection rows = (DynamicObjectCollection) bill.get("entry");
        DynamicObject usd = rows.addNew();
        usd.set("currency", ref("currency", 1L, "USD", "sign", "$", "amtprecision", 2, "priceprecision", 4));
        usd.set("unit", ref("unit", 2L, "kg", "precision", 3));
        usd.set("org", ref("org", ORG, "tokyo"));
        usd.set("amount", new BigDecimal("1234.5"));
        usd.set("qty", new BigDecimal("2.5"));
        usd.set("price", BigDecimal.ZERO);
        // Has no currency, unit or org; only the amount is set.
        DynamicObject none = rows.addNew();
        none.set("amount", new BigDecimal("7.125"));

        // Each entry gives a property, its field key and the key of the field that controls its
        // format; price has none and keeps its own scale.
        List<FmtField> fields = List.of(new FmtField(ENTRY.getProperty("amount"), "amount", "currency"),
                new FmtField(ENTRY.getProperty("qty"), "qty", "unit"),
                new FmtField(ENTRY.getProperty("price"), "price", null),
                new FmtField(ENTRY.getProperty("happen"), "happen", "org"));
        NumberFormatProvider provider = new NumberFormatProvider(fields, rows, bill, 0, false);

        // Keyed by the currency number: amtprecision 2 becomes ap, priceprecision 4 becomes pp,
        // the sign becomes cs.
        assertEquals(Map.of("ap", 2, "pp", 4, "cs", "$", "cn", "USD"), provider.getCurrencyfmt().get("USD"));
        assertEquals(3, ((Map<?, ?>) provider.getUnitfmt().get("kg")).get("ps"));
        // Keyed by the org number, with the registered zone shown with its UTC offset.
        assertEquals("(UTC+09:00)Asia/Tokyo", ((Map<?, ?>) provider.getTimeZoneFmt().get("tokyo")).get("timezone"));

        NumberPrecision amount = provider.getFormatPrecision("amount", usd);
        assertEquals(2, amount.getPrecision());
        assertEquals("$", amount.getSign());
        // 1234.5 at precision 2 with grouping gives 1,234.50; the sign is returned apart, not
        // inside the text.
        assertEquals("1,234.50", amount.toString());
        assertEquals("2.500", provider.getFormatPrecision("qty", usd).toString());
        // With zero shown and no control field, a zero price is printed at the field's own scale
        // of 3.
        assertEquals("0.000", provider.getFormatPrecision("price", usd).toString());
        // A row without a currency still gets its value.
        assertEquals(new BigDecimal("7.125"), provider.getFormatPrecision("amount", none).getResult());
        // A zero the field does not show gives no precision at all.
        ((DecimalProp) ENTRY.getProperty("price")).setZeroShow(false);
        // Zero show is switched back on afterwards, since the static price property is shared with
        // any other test.
        assertNull(provider.getFormatPrecision("price", usd));
        ((DecimalProp) ENTRY.getProperty("price")).setZeroShow(true);
    }
}
