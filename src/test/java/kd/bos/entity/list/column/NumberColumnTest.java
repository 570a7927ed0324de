/*
 * Covers number columns: amounts take the row currency's sign and amount precision, decimals their
 * field scale, quantities the precision of their unit, and exchange rates the precision set for
 * the currency pair. Zero display and trailing-zero options are exercised along with the error for
 * a bad display pattern. The static block adds sign, amtprecision and precision properties to the
 * referenced currency and unit types and registers qty and rate. desc gives each descriptor the
 * same user format, with ',' grouping and '.' decimals, plus a show-zero option of true.
 */
package kd.bos.entity.list.column;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.list.option.ListShowZeroConfig;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.KDBizException;
import kd.bos.testtools.EntityTypeBuilder;
import kd.bos.utils.ExRateConfigUtil;

class NumberColumnTest {

    private static final BillEntityType TYPE = EntityTypeBuilder.builder("t9_nc_bill", BillEntityType.class)
            .addPKProp("id").addCurrency("currency").addCurrency("tocurrency").addUnit("unit", null)
            .addAmount("amount", "currency").addDecimal("price").addInteger("count").build();

    static {
        // Both currency types get sign and amtprecision so ref can fill them.
        for (String cur : new String[] {"currency", "tocurrency"}) {
            DynamicObjectType t = complex(cur);
            t.registerSimpleProperty(prop(new kd.bos.entity.property.TextProp(), "sign"));
            t.registerSimpleProperty(prop(new IntegerProp(), "amtprecision"));
        }
        complex("unit").registerSimpleProperty(prop(new IntegerProp(), "precision"));
        ((AmountProp) TYPE.getProperty("amount")).setUseRegion(true);
        ((DecimalProp) TYPE.getProperty("price")).setScale(4);
        // Quantity scale 1 applies only when the row has no unit; with a unit, the unit's
        // precision is used.
        QtyProp qty = prop(new QtyProp(), "qty");
        qty.setControlPropName("unit");
        qty.setScale(1);
        TYPE.registerSimpleProperty(qty);
        // The rate links its source and target currency fields to find pair precision; scale 2 is
        // the fallback.
        ExchangeRateProp rate = prop(new ExchangeRateProp(), "rate");
        rate.setOriginalCurrencyFieldKey("currency");
        rate.setTargetCurrencyFieldKey("tocurrency");
        rate.setScale(2);
        TYPE.registerSimpleProperty(rate);
    }

    /**
     * Name and alias are set to the same string so the property reads and stores under one key.
     */
    private static <T extends kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty> T prop(T p, String name) {
        p.setName(name);
        p.setAlias(name);
        return p;
    }

    private static DynamicObjectType complex(String field) {
        return (DynamicObjectType) ((BasedataProp) TYPE.getProperty(field)).getComplexType();
    }

    /**
     * Builds a referenced object of the field's own complex type carrying an id and one extra
     * value.
     */
    private static DynamicObject ref(String field, long id, String key, Object value) {
        DynamicObject o = new DynamicObject(complex(field));
        o.set("id", id);
        o.set(key, value);
        return o;
    }

    private static NumberColumnDesc desc(String field, boolean zeroShow) {
        ListField f = new ListField(field);
        f.setFieldName(field);
        f.setSrcFieldProp(TYPE.getProperty(field));
        f.setZeroShow(zeroShow);
        NumberColumnDesc d = (NumberColumnDesc) f.getColumnDesc(TYPE, null, false);
        d.setUserFormat(new FormatObject(new CurrencyFormatObject("\u00A5,", '.', ',', "1", "#,##0", "-\u00A5,"),
                new NumberFormatObject('.', ',', "1", "#,##0", "-"), null, null));
        // isshowzero "true" keeps trailing zeros up to the precision.
        d.setListUserOption(new ListUserOption(Map.of("isshowzero", "true")));
        return d;
    }

    @AfterEach
    void resetRates() {
        // Turns pair precision control back off so it cannot affect other tests.
        ExRateConfigUtil.setEnableExRatePrecisionControl(false);
    }

    @Test
    void amountsFollowTheRowCurrency() {
        DynamicObject row = new DynamicObject(TYPE);
        DynamicObject usd = ref("currency", 1L, "sign", "$");
        usd.set("number", "USD");
        usd.set("amtprecision", 3);
        row.set("currency", usd);
        row.set("amount", new BigDecimal("-1234.5"));
        NumberColumnDesc amount = desc("amount", true);
        // -1234.5 at amtprecision 3 shows as "-$1,234.500" with the row's "$" sign, and the raw
        // BigDecimal is kept as the second element.
        assertArrayEquals(new Object[] {"-$1,234.500", new BigDecimal("-1234.5")}, (Object[]) amount.getValue(row));
        // A negative format without affixes leaves the positive ones in place.
        amount.getUserFormatObject().getCurrencyFormat().setNegativeFormat(",");
        // A positive 9 shows as "$9.000".
        assertEquals("$9.000", amount.formatCell(row, new BigDecimal("9"), false));
        row.set("amount", BigDecimal.ZERO);
        assertEquals("$0.000", ((Object[]) amount.getValue(row))[0]);
        // With zeroShow false a zero amount gives null text.
        assertEquals(null, ((Object[]) desc("amount", false).getValue(row))[0]);
    }

    @Test
    void decimalsQuantitiesAndIntegersUseFieldOrUnitPrecision() {
        DynamicObject row = new DynamicObject(TYPE);
        row.set("price", new BigDecimal("1234.5"));
        row.set("unit", ref("unit", 2L, "precision", 2));
        row.set("qty", new BigDecimal("3.14159"));
        row.set("count", 12345);
        // Price scale 4 pads 1234.5 to 1,234.5000.
        assertEquals("1,234.5000", ((Object[]) desc("price", true).getValue(row))[0]);
        NumberColumnDesc noTailZero = desc("price", true);
        noTailZero.setListUserOption(new ListUserOption(Map.of("isshowzero", "false")));
        // isshowzero "false" strips the padding back to 1,234.5.
        assertEquals("1,234.5", ((Object[]) noTailZero.getValue(row))[0]);
        // the system-wide show-zero setting of a system bill: decimal fields drop trailing zeros
        ListShowZeroConfig system = new ListShowZeroConfig(false, true, true, true, true);
        system.setShowZeroSystem(true);
        NumberColumnDesc bySystem = desc("price", true);
        bySystem.setListShowZeroConfig(system);
        // With the system-wide setting applied, trailing zeros are stripped even though this
        // descriptor's user option says true.
        assertEquals("1,234.5", ((Object[]) bySystem.getValue(row))[0]);
        // Unit precision 2 rounds 3.14159 to 3.14; without a unit the field scale 1 gives 3.1.
        assertEquals("3.14", ((Object[]) desc("qty", true).getValue(row))[0]);
        row.set("unit", null);
        assertEquals("3.1", ((Object[]) desc("qty", true).getValue(row))[0]);
        assertEquals("12,345", ((Object[]) desc("count", true).getValue(row))[0]);
        row.set("count", 0);
        assertEquals("0", ((Object[]) desc("count", true).getValue(row))[0]);
        // With zeroShow false a zero integer gives null text but keeps the raw 0.
        assertArrayEquals(new Object[] {null, 0}, (Object[]) desc("count", false).getValue(row));

        NumberColumnDesc badPattern = desc("price", true);
        badPattern.setDisplayFormatString("#,##0.00;;;x'");
        // The pattern is accepted by setDisplayFormatString and only refused, with KDBizException,
        // when a value is formatted.
        assertThrows(KDBizException.class, () -> badPattern.getValue(row));
    }

    @Test
    void exchangeRatesUseThePrecisionOfTheCurrencyPair() {
        DynamicObject row = new DynamicObject(TYPE);
        row.set("currency", ref("currency", 9311L, "sign", "$"));
        row.set("tocurrency", ref("tocurrency", 9312L, "sign", "€"));
        row.set("rate", new BigDecimal("6.4"));
        // With precision control off the field scale 2 applies: 6.4 shows as 6.40.
        assertEquals("6.40", ((Object[]) desc("rate", true).getValue(row))[0]);
        ExRateConfigUtil.setEnableExRatePrecisionControl(true);
        ExRateConfigUtil.setExchangeRatePrecision(9311L, 9312L, 5);
        // After control is enabled and 5 digits are set for the pair 9311 to 9312, the rate shows
        // five decimals.
        assertEquals("6.40000", ((Object[]) desc("rate", true).getValue(row))[0]);
        // Never fewer digits than the stored rate needs.
        row.set("rate", new BigDecimal("6.4512345"));
        // 6.4512345 has seven decimals, more than the pair's five, and all are kept.
        assertEquals("6.4512345", ((Object[]) desc("rate", true).getValue(row))[0]);
        // No pair: the field scale.
        row.set("tocurrency", null);
        row.set("rate", new BigDecimal("6.4"));
        // With no target currency there is no pair, so the field scale 2 applies again.
        assertEquals("6.40", ((Object[]) desc("rate", true).getValue(row))[0]);
    }
}
