/*
 * Checks flex (auxiliary property) type 61 end to end. Its metadata is read from the T_BAS_FLEX
 * tables, its four dimensions become properties and filter fields of a bill's flex field, and
 * stored flex data is rendered and packed back into JSON. setUp registers two basedata types under
 * a fresh account and wipes and reseeds the flex, customer and flex data rows. tearDown evicts
 * that metadata again. The four dimensions are a basedata one, a text one, a disabled one and an
 * unapproved one with an org function.
 */
package kd.bos.entity.flex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.datamodel.SimpleDataModel;
import kd.bos.entity.property.FlexProp;
import kd.bos.exception.KDException;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

/** Flex (auxiliary property) type 61 with four dimensions: metadata from the flex tables, stored values rendered and packed. */
class FlexDataTest {
    /**
     * CUSTOMER is the basedata one dimension takes its values from; FORM is the form id stored on
     * the flex type.
     */
    private static final String CUSTOMER = "t6fx_customer", FORM = "t6fx_form";
    private final MetadataService ms = ServiceFactory.getService(MetadataService.class);

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t6fx_acct_" + System.nanoTime()); // caches of its own
        // The rendered aliases come from the zh_CN names, such as 颜色 and 客户.
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        BasedataEntityType customer = EntityTypeBuilder.buildBaseDataType(CUSTOMER);
        // The alias points the customer type at t_bd_customer, the table the customer rows below
        // go into, so reading by id finds them.
        customer.setAlias("t_bd_customer");
        ms.putEntityMeta(CUSTOMER, EntityItemTypes.toJsonString(customer), "1");
        ms.putEntityMeta(FORM, EntityItemTypes.toJsonString(EntityTypeBuilder.buildBaseDataType(FORM)), "1");

        // Rows left from an earlier run are deleted first, so the inserts with fixed ids do not
        // clash.
        sql("delete from T_BAS_FLEX where FID = ?", 61L);
        sql("delete from T_BAS_FLEX_L where FID = ?", 61L);
        sql("delete from T_BAS_FLEX_PROPERTY where FID = ?", 61L);
        sql("delete from T_BAS_FLEX_PROPERTY_L where FENTRYID between ? and ?", 611L, 619L);
        sql("delete from t_ORG_BizList where FID = ?", 6105L);
        sql("delete from t_bd_customer where FID between ? and ?", 6101L, 6199L);
        sql("delete from t_bd_flexdata where FID between ? and ?", 6150L, 6159L);
        sql("insert into T_BAS_FLEX (FID, FNUMBER, FSEPARATOR, FTABLE, FFORMID) values (?,?,?,?,?)", 61L, "t6flex", ";",
                "t_bd_flexdata", FORM);
        sql("insert into T_BAS_FLEX_L (FPKID, FID, FLOCALEID, FNAME) values (?,?,?,?)", "FL1", 61L, "zh_CN", "辅助属性");
        String insert = "insert into T_BAS_FLEX_PROPERTY (FENTRYID, FID, FNUMBER, FNAME, FVALUETYPE, FVALUESOURCE, FFLEXFIELD,"
                + " FINDEX, FSTATUS, FENABLE, FORGFUNC) values (?,?,?,?,?,?,?,?,?,?,?)";
        // Columns in order are entry id, type id, number, name, value type, value source, flex
        // field, index, status, enable and org function. Only 611 has a basedata source, and the
        // index (612 is 1, 611 is 2) sets the order seen in the tests.
        sql(insert, 611L, 61L, "customer", "Customer", "1", CUSTOMER, "f611", 2, "C", "1", 0L);
        sql(insert, 612L, 61L, "color", "Color", "3", null, "f612", 1, "C", "1", 0L);
        sql(insert, 613L, 61L, "size", "Size", "3", null, "f613", 3, "C", "0", 0L); // disabled
        sql(insert, 614L, 61L, "grade", "", "3", null, "f614", 4, "A", "1", 6105L); // not approved
        // The org function 6105 of the grade dimension resolves to the number "01" through this
        // row.
        sql("insert into t_ORG_BizList (FID, FNUMBER, FISBASETYPE) values (?,?,?)", 6105L, "01", "1");
        String name = "insert into T_BAS_FLEX_PROPERTY_L (FPKID, FENTRYID, FLOCALEID, FNAME) values (?,?,?,?)";
        sql(name, "P1", 611L, "zh_CN", "客户");
        sql(name, "P2", 611L, "en_US", "Customer");
        sql(name, "P3", 612L, "zh_CN", "颜色");
        sql(name, "P4", 613L, "zh_CN", "尺码");
        sql(name, "P5", 614L, "zh_CN", "等级");
        // Customer 6101 has master id 6100, and packing stores the master id.
        sql("insert into t_bd_customer (FID, FNUMBER, FNAME, MASTERID) values (?,?,?,?)", 6101L, "C001", "华东客户", 6100L);
        // Flex data 6150 holds customer 6101 and the text 红色; 6151 points to customer 6199, which
        // has no row.
        sql("insert into t_bd_flexdata (FID, FVALUE) values (?,?)", 6150L, "{\"f611\":6101,\"f612\":\"红色\"}");
        sql("insert into t_bd_flexdata (FID, FVALUE) values (?,?)", 6151L, "{\"f611\":6199}");
    }

    @AfterEach
    void tearDown() {
        // Drops the org row, and for both registered types the local metadata cache and the stored
        // metadata, so later tests do not pick them up.
        sql("delete from t_ORG_BizList where FID = ?", 6105L);
        for (String n : new String[] {CUSTOMER, FORM}) {
            EntityMetadataCache.removeDataEntityTypeLocalCache(n);
            ms.putEntityMeta(n, null, null);
        }
        RequestContext.set(null);
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.basedata, sql, params);
    }

    /**
     * Maps properties to their flex field names so that order can be compared.
     */
    private static List<String> fields(List<FlexProperty> list) {
        return list.stream().map(FlexProperty::getFlexField).collect(Collectors.toList());
    }

    @Test
    void metadataFromFlexTables() {
        FlexType type = FlexEntityMetaUtils.getFlexType(61);
        assertEquals("t6flex", type.getNumber());
        assertEquals("t_bd_flexdata", type.getFlexDataTable());
        assertEquals("辅助属性", type.getName());
        // A second lookup returns the same instance.
        assertSame(type, FlexEntityMetaUtils.getFlexType(61)); // cached

        List<FlexProperty> approved = FlexEntityMetaUtils.getFlexProperties(61);
        assertEquals(List.of("f612", "f611"), fields(approved)); // approved, enabled, by index
        // Names are multilingual: the en_US row of the property name table gives "Customer".
        assertEquals("Customer", approved.get(1).getName().getItem("en_US"));

        // Lookup by ids ignores approval and the order of the ids: unapproved 614 is returned, and
        // f611 comes first.
        List<FlexProperty> byIds = FlexEntityMetaUtils.getFlexProperty(List.of(614L, 611L));
        assertEquals(List.of("f611", "f614"), fields(byIds));
        // The unapproved grade dimension carries the number of its org function, read from
        // t_ORG_BizList.
        assertEquals("01", byIds.get(1).getOrgFuncNumber());
        assertEquals(CUSTOMER, FlexEntityMetaUtils.getFlexProperty("f611").getValueSource());
        assertThrows(KDException.class, () -> FlexEntityMetaUtils.getFlexProperty("f699")); // unknown flex field
    }

    /**
     * Builds a bill with a single flex field, auxpty, bound to flex type 61.
     */
    private static BillEntityType bill() {
        BillEntityType bill = EntityTypeBuilder.builder("t6fx_bill", BillEntityType.class).addPKProp("id")
                .addFlexProp("auxpty").build();
        FlexProp flex = (FlexProp) bill.getProperty("auxpty");
        flex.setFlexTypeId(61);
        flex.setComplexType(flex.getFlexDataType()); // as the runtime type resolves it
        return bill;
    }

    @Test
    void dimensionsBecomePropertiesAndFilterFields() {
        BillEntityType bill = bill();
        FlexProp flex = (FlexProp) bill.getProperty("auxpty");
        List<String> dims = new ArrayList<>();
        // All four dimensions are extended, disabled and unapproved ones included. Each becomes a
        // property named auxpty_<flex field>, and only the basedata one also has a base property
        // named after CUSTOMER.
        assertEquals(4, flex.extendFlexProperties("t6fx_bill", a -> dims.add(a.getDimensionProp().getName()
                + (a.getBaseProp() == null ? "" : ">" + a.getBaseProp().getName()))).size());
        assertEquals(List.of("auxpty_f612", "auxpty_f611>" + CUSTOMER, "auxpty_f613", "auxpty_f614"), dims); // by index

        // The basedata dimension filters on the customer id, and the text ones filter on value.
        List<String> filterFields = flex.createExtendFilterFields(bill).getFilterFields().stream()
                .map(FilterField::getFieldName).collect(Collectors.toList());
        assertEquals(List.of("auxpty_f612.value", "auxpty_f611." + CUSTOMER + ".id", "auxpty_f613.value",
                "auxpty_f614.value"), filterFields);
    }

    @Test
    void storedValuesRenderedAndPacked() {
        BillEntityType billType = bill();
        FlexProp flex = (FlexProp) billType.getProperty("auxpty");
        DynamicObject bill = (DynamicObject) billType.createInstance();
        // Setting the flex value stores the flex data id in auxpty_id.
        flex.setFieldValue(new SimpleDataModel(billType, bill), bill, 6150L);
        assertEquals(6150L, bill.get("auxpty_id"));

        // The flex entity type covers only dimensions 611, 612 and 613.
        FlexEntityType flexType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(new CreateFlexMetaArgs("t6fx_bill",
                "auxpty", 61, List.of(611L, 612L, 613L)));
        // getValue returns one map per dimension in index order, holding the key k, the value v
        // and the display alias; the loader reads basedata rows by primary key.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> shown = (List<Map<String, Object>>) flex.getValue(flexType, bill,
                (t, pk) -> (DynamicObject) DataManagerUtils.getDataManager(t).read(pk));
        // The alias is the zh_CN dimension name, a colon and the value; for the customer, the
        // value is the name loaded through id 6101.
        assertEquals("颜色:红色", shown.get(0).get("alias"));
        assertEquals("$$auxpty__f611", shown.get(1).get("k"));
        assertEquals("客户:华东客户", shown.get(1).get("alias"));
        assertEquals("", shown.get(2).get("v")); // no value for f613

        flex.setFieldValue(new SimpleDataModel(billType, bill), bill, 6151L); // a customer id that is not stored
        shown = (List<Map<String, Object>>) flex.getValue(flexType, bill, (t, pk) -> (DynamicObject) DataManagerUtils
                .getDataManager(t).read(pk));
        // Customer 6199 has no row, so the alias is empty instead of an error.
        assertEquals("", shown.get(1).get("alias"));

        // packing: the customer's master id is stored, text as it is, empty text left out
        DynamicObject data = (DynamicObject) flexType.createInstance();
        // This id becomes the id of the packed FlexEntireData.
        data.set("id", 77L);
        // Basedata values are set through the _id suffix of the dimension property.
        data.set("$$auxpty__f611_id", 6101L);
        data.set("$$auxpty__f612", "红色");
        data.set("$$auxpty__f613", "");
        FlexEntireData packed = new FlexEntireData();
        packed.setFlexData(flexType, data);
        assertEquals(77L, packed.getId());
        // Customer 6101 is packed as its master id 6100, f612 comes before f611 by index, and the
        // empty f613 is left out of the JSON.
        assertEquals("{\"f612\":\"红色\",\"f611\":6100}", packed.concatFlexData()); // property order
        // The value map keeps f613 with its empty text even though the JSON omits it.
        assertEquals(Map.of("f611", 6100L, "f612", "红色", "f613", ""), packed.getFlexValue());

        data.set("$$auxpty__f611_id", 6199L);
        // An id with no customer row makes packing fail with a business exception.
        assertThrows(KDBizException.class, () -> packed.setFlexData(flexType, data));
        // A zero basedata id counts as no value, the same as empty text.
        data.set("$$auxpty__f611_id", 0L);
        data.set("$$auxpty__f612", "");
        packed.setFlexData(flexType, data);
        assertEquals("", packed.concatFlexData()); // nothing filled in
    }
}
