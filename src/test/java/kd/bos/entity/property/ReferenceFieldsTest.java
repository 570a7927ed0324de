/*
 * Tests how reference properties set their value from a primary key. Basedata, bill-reference and
 * multi-basedata fields load the referenced object through the caller's SimpleDataModel; main-org
 * and org fields choose a default org. Setup builds a bill type whose fields point at customer,
 * source bill and org types mapped to their tables. It clears the 6601–6699 id range and inserts
 * customers 6601 and 6602, source bill 6611 and orgs 6681 and 6682. The main-org test also binds
 * add-new permission to orgs and adds a default control strategy row; teardown and the test undo
 * both.
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BillEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.SimpleDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.service.PermissionServiceImpl;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

/** Reference fields set by id: the object is loaded through the caller's data model (rows in t_bd_customer, t_bill_source, bos_org). */
class ReferenceFieldsTest {
    private BillEntityType billType;
    private SimpleDataModel model;
    /**
     * Cast to the implementation for setAddNewPermBound and grantOrgs; teardown turns the binding
     * off so later tests start unbound.
     */
    private final PermissionServiceImpl perm = (PermissionServiceImpl) ServiceFactory.getService(ICorePermissionService.class);

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t6rf_acct");
        rc.setUserId("6690");
        // Org 6681 is the default that mainOrgDefault expects when nothing else chooses an org.
        rc.setOrgId(6681L);
        RequestContext.set(rc);
        BasedataEntityType customer = EntityTypeBuilder.buildBaseDataType("t6rf_customer");
        // The alias points the type at t_bd_customer, the table the setup rows are written to.
        customer.setAlias("t_bd_customer");
        BasedataEntityType org = EntityTypeBuilder.buildBaseDataType("bos_org");
        org.setAlias("bos_org");
        for (IDataEntityProperty p : org.getProperties()) {
            ((DynamicProperty) p).setAlias(p.getName()); // one column per field
        }
        BillEntityType source = EntityTypeBuilder.builder("t6rf_source", BillEntityType.class).addPKProp("id")
                .addText("billno").build();
        source.setAlias("t_bill_source");
        source.setBillNo("billno");
        // The bill has a single customer, a srcbill reference, a customers multi-basedata field
        // and a main org named org; the next two lines give srcbill its real source type and map
        // the customers' type to t_bd_customer.
        billType = EntityTypeBuilder.builder("t6rf_bill", BillEntityType.class).addPKProp("id")
                .addBaseData("customer", customer).addRefBillProp("srcbill", "t6rf_source")
                .addMulBaseData("customers", "t6rf_customer").addMainOrg("org", org).build();
        ((RefBillProp) billType.getProperty("srcbill")).setComplexType(source);
        ((BasedataEntityType) ((MulBasedataProp) billType.getProperty("customers")).getRefBaseProp().getComplexType())
                .setAlias("t_bd_customer");
        // This model is passed to every setFieldValue and applyDefaultValue call, and its context
        // and services entries steer the org defaults.
        model = new SimpleDataModel(billType, null);

        // Deleting the whole id range first lets a rerun after a failure insert the same keys
        // again.
        sql("delete from t_bd_customer where FID between ? and ?", 6601L, 6699L);
        sql("delete from t_bill_source where FID between ? and ?", 6601L, 6699L);
        sql("delete from bos_org where id between ? and ?", 6601L, 6699L);
        // Removing the strategy row keeps the last case of mainOrgDefault from affecting the next
        // run.
        sql("delete from t_bd_defaultctrlstrategy where FBASEDATAID = ?", "t6rf_bill");
        String c = "insert into t_bd_customer (FID, FNUMBER, FNAME, MASTERID) values (?,?,?,?)";
        sql(c, 6601L, "C01", "东方", 6601L);
        sql(c, 6602L, "C02", "南方", 6602L);
        sql("insert into t_bill_source (FID, FBILLNO) values (?,?)", 6611L, "SO-001");
        sql("insert into bos_org (id, number, name, enable) values (?,?,?,?)", 6681L, "HQ", "总部", "1");
        sql("insert into bos_org (id, number, name, enable) values (?,?,?,?)", 6682L, "BR", "分部", "1");
    }

    @AfterEach
    void tearDown() {
        perm.setAddNewPermBound("t6rf_bill", false);
        sql("delete from bos_org where id between ? and ?", 6601L, 6699L);
        RequestContext.set(null);
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.basedata, sql, params);
    }

    @Test
    void basedataAndBillReferencesByPk() {
        DynamicObject bill = (DynamicObject) billType.createInstance();
        BasedataProp customer = (BasedataProp) billType.getProperty("customer");
        customer.setFieldValue(model, bill, "6601"); // text id of a long key
        assertEquals(6601L, bill.get("customer_id"));
        assertEquals("东方", customer.getDisplayValue(bill.get("customer"))); // shows the name
        customer.setFieldValue(model, bill, 6699L); // unknown id: the old value stays
        assertEquals("东方", bill.getDynamicObject("customer").getString("name"));
        // An empty string clears the reference, unlike the unknown id above, which leaves the old
        // value.
        customer.setFieldValue(model, bill, "");
        assertNull(bill.get("customer"));

        RefBillProp srcbill = (RefBillProp) billType.getProperty("srcbill");
        // An int pk 6611 is stored as the long key, and the display value is the source bill's
        // billno, SO-001.
        srcbill.setFieldValue(model, bill, 6611);
        assertEquals("SO-001", srcbill.getDisplayValue(bill.get("srcbill")));
        assertEquals(6611L, bill.get("srcbill_id"));
    }

    @Test
    void multiBasedataRowsByPks() {
        DynamicObject bill = (DynamicObject) billType.createInstance();
        MulBasedataProp customers = (MulBasedataProp) billType.getProperty("customers");
        // With two display properties each row prints as number,name, and rows are joined with a
        // semicolon.
        customers.setDisplayProp("number,name");
        customers.setFieldValue(model, bill, new Object[] {6602L, 6601L, 6699L}); // 6699 is not stored
        DynamicObjectCollection rows = (DynamicObjectCollection) bill.get("customers");
        assertEquals(2, rows.size());
        // Row order is not fixed, so both orders are accepted; the pk list is sorted before the
        // comparison.
        assertTrue(List.of("C01,东方;C02,南方", "C02,南方;C01,东方").contains(customers.getDisplayValue(rows)));
        assertEquals(List.of(6601L, 6602L), customers.getRefBasedataPkValues(bill).stream().sorted().toList());
        // Null empties the collection, and the display value then becomes an empty string rather
        // than null.
        customers.setFieldValue(model, bill, null);
        assertEquals("", customers.getDisplayValue(bill.get("customers")));

        // one display property whose name holds a digit and an underscore
        BasedataEntityType named = EntityTypeBuilder.builder("t6rf_named", BasedataEntityType.class).addPKProp("id")
                .addText("short_name2").build();
        ((BasedataProp) customers.getRefBaseProp()).setComplexType(named);
        DynamicObject ref = new DynamicObject(named);
        ref.set("short_name2", "东");
        rows = (DynamicObjectCollection) bill.get("customers");
        // The row's fbasedataid holds the referenced object directly, so no database read is
        // needed for this display.
        rows.addNew().set("fbasedataid", ref);
        customers.setDisplayProp("short_name2");
        assertEquals("东", customers.getDisplayValue(rows));
    }

    @Test
    void mainOrgDefault() {
        MainOrgProp org = (MainOrgProp) billType.getProperty("org");
        DynamicObject bill = (DynamicObject) billType.createInstance();
        // With no SELECT_ORG_ID in the context, the request's org 6681 is loaded from bos_org.
        org.applyDefaultValue(model, bill, -1);
        assertEquals("总部", bill.getDynamicObject("org").getString("name")); // the current org

        // A SELECT_ORG_ID given as text overrides the current org, so 6682 is taken.
        model.context.put("SELECT_ORG_ID", "6682");
        bill = (DynamicObject) billType.createInstance();
        org.applyDefaultValue(model, bill, -1);
        assertEquals(6682L, bill.get("org_id"));

        // add-new permission bound to orgs: only an org the user may add new in is taken
        AppInfo app = new AppInfo();
        app.setId("T6RFAPPID");
        app.setNumber("t6rfapp");
        // Registers the app whose number is then put into the model context as APPID.
        ServiceFactory.getService(MetadataService.class).putAppInfo(SerializationUtils.toJsonString(app));
        model.context.put("APPID", "t6rfapp");
        // Once add-new permission is bound to orgs, user 6690 may add new only in 6682: the
        // selected 6682 is accepted, and the current org 6681 is refused, leaving the field empty.
        perm.setAddNewPermBound("t6rf_bill", true);
        perm.grantOrgs(6690L, "t6rf_bill", Set.of(6682L));
        bill = (DynamicObject) billType.createInstance();
        org.applyDefaultValue(model, bill, -1);
        assertEquals(6682L, bill.get("org_id"));
        model.context.remove("SELECT_ORG_ID");
        bill = (DynamicObject) billType.createInstance();
        org.applyDefaultValue(model, bill, -1);
        assertNull(bill.get("org"), "the current org 6681 is not permitted");

        // records controlled by their creating org get no default
        model.context.remove("SELECT_ORG_ID");
        // With the main org set to createorg and a default control strategy row for t6rf_bill, no
        // default org is set; the row is deleted again at the end.
        billType.setMainOrg("createorg");
        sql("insert into t_bd_defaultctrlstrategy (FID, FBASEDATAID) values (?,?)", "T6RF1", "t6rf_bill");
        bill = (DynamicObject) billType.createInstance();
        org.applyDefaultValue(model, bill, -1);
        assertNull(bill.get("org"));
        sql("delete from t_bd_defaultctrlstrategy where FBASEDATAID = ?", "t6rf_bill");
    }

    @Test
    void orgDefaultFromTheProviderForTheRow() {
        // A dept field is built by hand: it shares the org type, keeps its id in a separate
        // dept_id long property, and both are registered before createInstance so the bill has
        // storage for them.
        OrgProp dept = new OrgProp();
        dept.setName("dept");
        dept.setComplexType(((MainOrgProp) billType.getProperty("org")).getComplexType());
        LongProp deptId = new LongProp();
        deptId.setName("dept_id");
        dept.setRefIdPropName("dept_id");
        dept.setRefIdProp(deptId);
        billType.registerSimpleProperty(deptId);
        billType.registerComplexProperty(dept);
        // A single OrgRelationItem is attached; the test expects dept's default to come from the
        // model's provider below.
        dept.setOrgRelation(List.of(new OrgRelationItem()));
        DynamicObject bill = (DynamicObject) billType.createInstance();
        // the model's provider answers an org for row 2 of this bill only
        model.services.put(IDefValueProvider.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IDefValueProvider.class}, (proxy, method, args) -> args != null && args.length == 3
                        && ((ChangeData) args[2]).getRowIndex() == 2 && ((ChangeData) args[2]).getDataEntity() == bill
                        ? 6682L : null));
        // For row 1 the provider answers null, so dept stays empty; for row 2 it answers 6682,
        // which lands in dept_id.
        dept.applyDefaultValue(model, bill, 1);
        assertNull(bill.get("dept"));
        dept.applyDefaultValue(model, bill, 2);
        assertEquals(6682L, bill.get("dept_id"));
    }
}
