/*
 * Exercises the default-value calculator on a bill with quantity, amount, date, datetime and a
 * customer base-data field whose referenced rows are real t_bd_customer records. setUp publishes
 * the customer type, inserts two customers (8101 "BD01" and 8102 "BD02") and wraps a head row with
 * qty 4 in a SimpleDataModel; the request context supplies the user 8801 and org 8802 that the
 * current-user and current-org variables return. tearDown removes the data rule, the rows, the
 * cached and published metadata and the context, so each test starts from the same fixture.
 */
package kd.bos.entity.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.service.PermissionServiceImpl;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

/** Default values: variables, literal dates, formulas, base data by number, and applyDefaultValue. */
class DefaultValueCalculatorTest {
    /**
     * Entity numbers of the base-data type and of the bill that references it.
     */
    private static final String BD = "t8_dv_customer", BILL = "t8_dv_bill";
    private final MetadataService ms = ServiceFactory.getService(MetadataService.class);
    /**
     * The implementation type is needed because the data-rule setter the tests use is declared on
     * it.
     */
    private final PermissionServiceImpl perm = (PermissionServiceImpl) ServiceFactory.getService(PermissionService.class);
    private MainEntityType bill;
    private DynamicObject head;
    private SimpleDataModel model;

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t8_dv_acct");
        rc.setUserId("8801");
        rc.setOrgId(8802L);
        RequestContext.set(rc);
        BasedataEntityType bd = EntityTypeBuilder.buildBaseDataType(BD);
        // The alias maps the type onto table t_bd_customer, where the rows below are written.
        bd.setAlias("t_bd_customer");
        // Publishing the metadata lets lookups of the customer type by number resolve to this
        // definition.
        ms.putEntityMeta(BD, EntityItemTypes.toJsonString(bd), "1");
        // Clearing the id range first keeps a row left by an aborted run from clashing with the
        // inserts.
        DB.execute(DBRoute.basedata, "delete from t_bd_customer where fid between ? and ?", new Object[] {8101L, 8199L});
        DB.execute(DBRoute.basedata, "insert into t_bd_customer (fid, fnumber, fname, masterid) values (?,?,?,?),(?,?,?,?)",
                new Object[] {8101L, "BD01", "one", 8101L, 8102L, "BD02", "two", 8102L});
        bill = EntityTypeBuilder.builder(BILL, BillEntityType.class).addPKProp("id").addDecimal("qty").addDecimal("amount")
                .addDate("bizdate").addDateTime("createtime").addBaseData("customer", bd).build();
        head = (DynamicObject) bill.createInstance();
        head.set("qty", new BigDecimal("4"));
        // The model carries a context map that applyDefaultValue reads; the second test puts
        // entries into it.
        model = new SimpleDataModel(bill, head);
    }

    @AfterEach
    void tearDown() {
        perm.setBdPropRule(BILL, "customer", null);
        DB.execute(DBRoute.basedata, "delete from t_bd_customer where fid between ? and ?", new Object[] {8101L, 8199L});
        EntityMetadataCache.removeDataEntityTypeLocalCache(BD);
        ms.putEntityMeta(BD, null, null);
        RequestContext.set(null);
    }

    private static Date day(String text) throws Exception {
        // Texts longer than ten characters carry a time part, so "2024-02-29" uses the date
        // pattern and "2024-02-29 10:30:00" the date-time pattern.
        SimpleDateFormat f = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
        // Expected dates are parsed in the system time zone, the same zone used for today in the
        // test below.
        f.setTimeZone(InteTimeZone.getSysTimeZone().getTimeZone());
        return f.parse(text);
    }

    /**
     * Fills every slot a definition may read with the same text, so one helper serves formula,
     * variable and function definitions; the function name is always getBasedata.
     */
    private static FieldDefValue def(FieldDefValueType type, String text) {
        FieldDefValue def = new FieldDefValue();
        def.setDefValueType(type);
        def.setFormula(text);
        def.setVarName(text);
        def.setFuncName("getBasedata");
        def.setFuncParameter(text);
        return def;
    }

    @Test
    void variablesDatesFormulasAndBaseDataNumbers() throws Exception {
        // The last argument is row index 0 of the head.
        DefaultValueCalculator calc = new DefaultValueCalculator(model, head, 0);
        ZoneId zone = InteTimeZone.getSysTimeZone().getTimeZone().toZoneId();
        // Midnight of today in the system zone.
        Date today = Date.from(LocalDate.now(zone).atStartOfDay(zone).toInstant());
        assertEquals(today, calc.getValue(bill.getProperty("bizdate"), "#CurrentDate#"));
        // On a date-only field the current date-time is cut to midnight, the same as the current
        // date.
        assertEquals(today, calc.getValue(bill.getProperty("bizdate"), "#CurrentDatetime#"));
        long before = System.currentTimeMillis();
        // On a datetime field the value keeps its time, so it must fall between the instants read
        // before and after the call.
        long now = ((Date) calc.getValue(bill.getProperty("createtime"), "#CurrentDatetime#")).getTime();
        assertTrue(now >= before && now <= System.currentTimeMillis());
        assertEquals("8801", calc.getValue(bill.getProperty("customer"), "#CurrentUser#"));
        // The org comes back as the long set in setUp, the user as the string given to setUserId.
        assertEquals(8802L, calc.getValue(bill.getProperty("customer"), "#CurrentOrg#"));

        assertEquals(day("2024-02-29"), calc.getValue(bill.getProperty("bizdate"), "2024-02-29"));
        assertEquals(day("2024-02-29 10:30:00"), calc.getValue(bill.getProperty("createtime"), "2024-02-29 10:30:00"));
        // Formula text is evaluated as well: 29 February 2024 plus one day is 1 March 2024.
        assertEquals(day("2024-03-01"), calc.getValue(bill.getProperty("createtime"), "DATE(2024, 2, 29) + 1"));
        // For a base-data field plain text is looked up by number: "BD02" gives id 8102, and an
        // unknown number gives null.
        assertEquals(8102L, calc.getValue(bill.getProperty("customer"), "BD02"));
        assertNull(calc.getValue(bill.getProperty("customer"), "NOPE"));
        // A non-text default is returned as given.
        assertEquals(BigDecimal.TEN, calc.getValue(bill.getProperty("qty"), BigDecimal.TEN));

        // The formula reads qty from the head row: 4 * 2 + 1 = 9; compareTo ignores the scale of
        // the result.
        assertEquals(0, new BigDecimal("9").compareTo((BigDecimal) calc.getValue2(model, head, bill.getProperty("amount"),
                def(FieldDefValueType.Formula, "qty * 2 + 1"))));
        // A formula naming a field the bill lacks yields null rather than an error.
        assertNull(calc.getValue2(model, head, bill.getProperty("amount"), def(FieldDefValueType.Formula, "nosuch * 2")));
        assertEquals(today, calc.getValue2(model, head, bill.getProperty("bizdate"), def(FieldDefValueType.Variable, "#CurrentDate#")));
        // The function parameter is JSON that selects the base data either by number or by id.
        assertEquals(8101L, calc.getValue2(model, head, bill.getProperty("customer"),
                def(FieldDefValueType.Function, "{\"number\":\"BD01\"}")));
        assertEquals(8102L, calc.getValue2(model, head, bill.getProperty("customer"),
                def(FieldDefValueType.Function, "{\"id\":8102}")));
    }

    @Test
    void applyDefaultValueWritesTheFieldAndChecksDataRightsWhenAsked() {
        BasedataProp customer = (BasedataProp) bill.getProperty("customer");
        customer.setDefValue("BD02");
        customer.applyDefaultValue(model, head, 0);
        assertEquals(8102L, head.getDynamicObject("customer").getPkValue());

        // The data rule limits this field to customer BD01; it is only enforced once the context
        // flag below asks for the check.
        perm.setBdPropRule(BILL, "customer", new QFilter("number", "=", "BD01"));
        model.context.put("DefaultValue_VerifyBDRight", true);
        // Emptying the field first shows that a rejected default writes nothing.
        head.set("customer", null);
        customer.applyDefaultValue(model, head, 0);
        assertNull(head.get("customer"), "BD02 is outside the user's data rule");
        customer.setDefValue("BD01");
        customer.applyDefaultValue(model, head, 0);
        assertEquals("one", head.getDynamicObject("customer").getString("name"));
        // A context entry under the field key supplies 8102, which is BD02 and outside the rule,
        // so the field keeps the customer named "one".
        model.context.put("customer", 8102L);
        customer.applyDefaultValue(model, head, 0);
        assertEquals("one", head.getDynamicObject("customer").getString("name"), "a context value is checked too");
    }
}
