/*
 * Checks the short-key format maps produced for currencies, units and an org's time zone. A unit's
 * display precision is its own unless the material-precision system parameter is on; then rows of
 * bd_multimeasureunit for the material's master id override it. setUp inserts two such rows for
 * material 6450 (unit 6421 precision 3, unit 6422 precision 0) and registers a parameter service
 * the tests can switch; tearDown unregisters it and clears the org's time zone.
 */
package kd.bos.entity.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.UnitProp;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;
import kd.bos.testtools.EntityTypeBuilder;

/** Format maps of currencies, units (material precision from bd_multimeasureunit rows) and org time zones. */
class FmtInfoUtilsTest {
    /**
     * Module id under which the material-precision parameter is stored.
     */
    private static final String MODULE = "0efa1992000000ac";
    /**
     * One org id shared by the request context, the system parameter and the time-zone lookup.
     */
    private static final long ORG = 6401L;
    private final SystemParamService params = new SystemParamService();

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t6fmt_acct");
        rc.setOrgId(ORG);
        RequestContext.set(rc);
        ServiceFactory.register(SystemParamService.class, params);
        DB.execute(DBRoute.basedata, "delete from bd_multimeasureunit where id between ? and ?", new Object[] {6401L, 6499L});
        String insert = "insert into bd_multimeasureunit (id, materialid, measureunitid, precision) values (?,?,?,?)";
        DB.execute(DBRoute.basedata, insert, new Object[] {6411L, 6450L, 6421L, 3});
        // Precision 0 is a real value, and the test checks that it is returned rather than treated
        // as absent.
        DB.execute(DBRoute.basedata, insert, new Object[] {6412L, 6450L, 6422L, 0});
    }

    @AfterEach
    void tearDown() {
        ServiceFactory.register(SystemParamService.class, null);
        InteTimeZone.setOrgTimeZone(ORG, null);
        RequestContext.set(null);
    }

    /**
     * Builds a unit with precision account 1 and conversion type "1" fixed, so only id and
     * precision vary between calls.
     */
    private static DynamicObject unit(long id, int precision) {
        BasedataEntityType type = EntityTypeBuilder.builder("t6fmt_unit", BasedataEntityType.class).addPKProp("id")
                .addInteger("precisionaccount").addText("conversiontype").addInteger("precision").build();
        DynamicObject unit = (DynamicObject) type.createInstance();
        unit.set("id", id);
        unit.set("precisionaccount", 1);
        unit.set("conversiontype", "1");
        unit.set("precision", precision);
        return unit;
    }

    /**
     * masterId may be null to stand for a material that has no master id.
     */
    private static DynamicObject material(Long masterId) {
        BasedataEntityType type = EntityTypeBuilder.builder("t6fmt_material", BasedataEntityType.class).addPKProp("id")
                .addLong("masterid").build();
        DynamicObject material = (DynamicObject) type.createInstance();
        material.set("masterid", masterId);
        return material;
    }

    @Test
    void currencyFormats() {
        assertEquals(Map.of("ap", 2, "pp", 4, "cs", "¥", "scs", true), FmtInfoUtils.getMainCurrencyFmt());
        // A null currency yields only the two default precisions, with no symbol or number.
        assertEquals(Map.of("ap", 2, "pp", 4), FmtInfoUtils.getCurrencyFmt(null));

        BasedataEntityType type = EntityTypeBuilder.builder("t6fmt_currency", BasedataEntityType.class).addPKProp("id")
                .addText("number").addInteger("amtprecision").addInteger("priceprecision").addText("sign").build();
        DynamicObject usd = (DynamicObject) type.createInstance();
        usd.set("number", "USD");
        usd.set("amtprecision", 3);
        usd.set("priceprecision", 6);
        usd.set("sign", "$");
        Map<String, Object> fmt = FmtInfoUtils.getCurrencyFmt(usd);
        // ap and pp come from amtprecision and priceprecision, cs from sign and cn from number.
        assertEquals(Arrays.asList(3, 6, "$", "USD"), Arrays.asList(fmt.get("ap"), fmt.get("pp"), fmt.get("cs"), fmt.get("cn")));
        assertFalse(fmt.containsKey("scs")); // the type has no isshowsign
    }

    @Test
    void unitFormatsWithMaterialPrecision() {
        assertNull(FmtInfoUtils.getUnitFmt(null));
        // With the parameter off, ps is the unit's own precision 2, and pa and ct copy
        // precisionaccount and conversiontype.
        assertEquals(Map.of("pa", 1, "ct", "1", "ps", 2), FmtInfoUtils.getUnitFmt(unit(6421L, 2), material(6450L)));

        // Turns material precision on for this org; the value is the text "true".
        params.setSystemParameter(MODULE, ORG, Map.of("ismaterialprecisionenable", "true"));
        assertEquals(3, FmtInfoUtils.getUnitFmt(unit(6421L, 2), material(6450L)).get("ps"));
        assertEquals(0, FmtInfoUtils.getUnitFmt(unit(6422L, 2), material(6450L)).get("ps"));
        assertEquals(2, FmtInfoUtils.getUnitFmt(unit(6423L, 2), material(6450L)).get("ps")); // no row: the unit's own
        assertEquals(2, FmtInfoUtils.getUnitFmt(unit(6421L, 2), material(null)).get("ps")); // no master id

        UnitProp plain = new UnitProp();
        // Without a material field on the property the mapping is not consulted and the unit's
        // precision is kept.
        assertEquals(2, FmtInfoUtils.getUnitFmt(plain, unit(6421L, 2), material(6450L), null).get("ps"));
        UnitProp byMaterial = new UnitProp();
        byMaterial.setMaterielField("material");
        // Keyed by material master id, then unit id, both as strings; 6450/6421 gives 5, which
        // wins over both the unit's 2 and the table's 3.
        Map<String, Map<String, Integer>> mapping = Map.of("6450", Map.of("6421", 5));
        assertEquals(5, FmtInfoUtils.getUnitFmt(byMaterial, unit(6421L, 2), material(6450L), mapping).get("ps"));

        // The null in the list is skipped; the result maps the master id to the precision of each
        // unit row, 0 included.
        Map<String, Map<String, Object>> all = FmtInfoUtils.getMultiUnitPrecisionMapping(Arrays.asList(material(6450L), null));
        assertEquals(Map.of("6450", Map.of("6421", 3, "6422", 0)), all);
    }

    @Test
    void orgTimeZone() {
        assertNull(FmtInfoUtils.getTimeZone(null));
        // Sets the zone that getTimeZone finds through the org object's id.
        InteTimeZone.setOrgTimeZone(ORG, TimeZone.getTimeZone("Asia/Tokyo"));
        DynamicObject org = (DynamicObject) EntityTypeBuilder.buildBaseDataType("t6fmt_org").createInstance();
        org.set("id", ORG);
        Map<String, Object> fmt = FmtInfoUtils.getTimeZone(org);
        // The label puts the UTC offset before the zone id; Tokyo is nine hours ahead.
        assertEquals("(UTC+09:00)Asia/Tokyo", fmt.get("timezone"));
        // today is the current date formatted in the org's zone, so near midnight it can differ
        // from the server's date.
        assertEquals(InteTimeZone.getOrgTimeZone(ORG).format(new Date()), fmt.get("today"));
    }
}
