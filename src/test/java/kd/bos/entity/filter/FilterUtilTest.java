/*
 * Checks FilterUtil's lookup filters and its QFilter helpers. For a base-data field, the filter
 * starts from the field's configured FilterCondition. Once that base data is under use-org
 * control, it adds a creating-org check based on the org in the form's data model. For a
 * referenced bill set to show only audited bills, it filters on that bill's status field. An F7
 * parameter yields status and enable checks. combineFilter, decorateZero and decorateNotZero join
 * or extend given QFilters.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.SimpleDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.BaseDataServiceImpl;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityItemTypes;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: lookup (F7) filters of base-data and referenced-bill fields, and the small QFilter helpers. */
class FilterUtilTest {

    private final MetadataService ms = ServiceFactory.getService(MetadataService.class);
    /**
     * Cast to the implementation so the test can call setUseOrgs and removeControl.
     */
    private final BaseDataServiceImpl baseData = (BaseDataServiceImpl) ServiceFactory.getService(IBaseDataService.class);
    private BillEntityType bill;
    private IDataModel model;

    @BeforeEach
    void setUp() {
        FilterBuilderTest.signIn();
        // The bill has a main org field org, a base-data field pointing at t7fu_mat and a
        // referenced-bill field pointing at t7fu_src.
        bill = EntityTypeBuilder.builder("t7fu_bill", BillEntityType.class).addPKProp("id").addMainOrg("org")
                .addBaseData("material", "t7fu_mat").addRefBillProp("srcbill", "t7fu_src").build();
        bill.setMainOrg("org");
        // Publishes metadata for both referenced entities so lookups can resolve them; tearDown
        // clears it by passing nulls.
        ms.putEntityMeta("t7fu_mat", EntityItemTypes.toJsonString(EntityTypeBuilder.buildBaseDataType("t7fu_mat")), "1");
        ms.putEntityMeta("t7fu_src", EntityItemTypes.toJsonString(EntityTypeBuilder.builder("t7fu_src", BillEntityType.class)
                .addPKProp("id").addText("billno").build()), "1");
        // The org value is built from the main-org field's own type with id 7201, the org that
        // use-org control below is keyed on.
        DynamicObject org = new DynamicObject((DynamicObjectType) ((MainOrgProp) bill.findProperty("org")).getComplexType());
        org.set("id", 7201L);
        // the form's data model: the bill with its current org, and the base-data service
        DynamicObject data = (DynamicObject) bill.createInstance();
        data.set("org", org);
        SimpleDataModel model = new SimpleDataModel(bill, data);
        // Registered under the interface class, which is the key getService looks up.
        model.services.put(IBaseDataService.class, baseData);
        this.model = model;
    }

    @AfterEach
    void tearDown() {
        // Undoes setUseOrgs so the control does not carry into later tests.
        baseData.removeControl("t7fu_mat");
        ms.putEntityMeta("t7fu_mat", null, null);
        ms.putEntityMeta("t7fu_src", null, null);
        RequestContext.set(null);
    }

    @Test
    void lookupFiltersOfBaseDataAndRefBillFields() {
        BasedataProp material = (BasedataProp) bill.findProperty("material");
        // not under base-data control: only the field's configured filter
        FilterCondition fc = new FilterCondition();
        fc.addFilterRow(new SimpleFilterRow("", CompareTypeEnum.LEFTLIKE.getId(), "number", "", "AND", List.of(new FilterValue("M"))));
        // Stores the condition, as JSON, as the field filter of material on t7fu_bill.
        ms.putBaseDataFieldFilterMeta("t7fu_bill", "material", SerializationUtils.toJsonString(fc));
        // LEFTLIKE M becomes LIKE 'M%'. No org check is added, because the base data is not under
        // control yet.
        assertEquals("[number LIKE 'M%']", FilterUtil.buildBaseDataPropertyQFilters(model, "t7fu_mat", material, "", "47150e89000000ac").toString());
        // Control for org 7201 with use orgs 7200 and 7201. The lookup takes 7201 from the model's
        // org and adds both orgs as createorg IN.
        baseData.setUseOrgs("t7fu_mat", 7201L, Set.of(7201L, 7200L));
        assertEquals("[number LIKE 'M%', createorg IN (7200,7201)]",
                FilterUtil.buildBaseDataPropertyQFilters(model, "t7fu_mat", material, "", "47150e89000000ac").toString());

        RefBillProp src = (RefBillProp) bill.findProperty("srcbill");
        // Only audited bills are shown, checked through the status field set on the referenced
        // bill type next.
        src.setShowOnlyAudited(true);
        ((BillEntityType) src.getComplexType()).setBillStatus("billstatus");
        // The referenced bill gets only the status filter, with value 'C'.
        assertEquals("[billstatus = 'C']", FilterUtil.buildRefBillPropertyQFilters(model, "t7fu_src", src, "", "47150e89000000ac").toString());

        BasedataEntityType bd = EntityTypeBuilder.builder("t7fu_bd", BasedataEntityType.class).addPKProp("id")
                .addBillStatusProp("status").addBillStatusProp("enable").build();
        // status is the bill status field, and enable is a second bill-status property.
        bd.setBillStatus("status");
        F7FilterParam param = new F7FilterParam("t7fu_bd", true, true);
        param.setEntityType(bd);
        // With this parameter the filter checks status = 'C' and enable = '1'.
        assertEquals("[status = 'C', enable = '1']", FilterUtil.buildDataPermissionFilter(param).toString());
        // An empty entity number gives an empty list.
        assertEquals(List.of(), FilterUtil.buildDataPermissionFilter(new F7FilterParam("", true, true)));
    }

    @Test
    void combineAndDecorate() {
        QFilter a = new QFilter("a.b.c", "<>", 3L);
        QFilter x = new QFilter("x", "=", 1);
        // The second filter comes first in the result: x = 1, then a.
        assertEquals("x = 1 AND a.b.c <> 3", FilterUtil.combineFilter(a, x).toString());
        assertEquals("x = 1 OR a.b.c <> 3", FilterUtil.combineFilter(a, x, LogicOperate.OR).toString());
        // A null side is dropped, and two nulls give null.
        assertEquals("a.b.c <> 3", FilterUtil.combineFilter(a, null).toString());
        assertNull(FilterUtil.combineFilter(null, null));
        // the inputs are left as they were
        assertEquals("a.b.c <> 3", a.toString());

        // Adds a zero check for each shorter prefix of the dotted path, a and a.b, joined with OR.
        assertEquals("a.b.c <> 3 OR a = 0 OR a.b = 0", FilterUtil.decorateZero(a.copy()).toString());
        // decorateNotZero does the same with <> 0, joined by AND.
        assertEquals("a.b.c <> 3 AND a <> 0 AND a.b <> 0", FilterUtil.decorateNotZero(a.copy()).toString());
        // A path without a dot has no prefix, so x prints unchanged.
        assertEquals("x = 1", FilterUtil.decorateZero(x).toString());
    }
}
