package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.service.ServiceFactory;
import kd.bos.testtools.EntityTypeBuilder;

/** Licence-edition field hiding: the licence stand-in knows no edition, so no field is hidden. */
class SingleOrgContextHelperTest {

    @AfterEach
    void tearDown() {
        ServiceFactory.getService(RunModeService.class).setRunModeCode(0);
        ThreadCache.clear();
    }

    @Test
    void nothingHiddenWithoutLicenceMode() {
        BillEntityType bill = EntityTypeBuilder.builder("t5f_order", BillEntityType.class).addPKProp("id")
                .addMainOrg("org").addBaseData("adminorg", "bos_org").build();
        ((OrgProp) bill.getProperty("org")).setOrgFunc("02");
        MulBasedataProp orgs = (MulBasedataProp) EntityTypeBuilder.builder("t5f_doc", BillEntityType.class).addPKProp("id")
                .addMulBaseData("orgs", "bos_org").build().getProperty("orgs");
        orgs.setOrgFunc("02");
        ThreadCache.clear();
        ServiceFactory.getService(RunModeService.class).setRunModeCode(1);
        assertFalse(SingleOrgContextHelper.isStandardVersionMode());
        assertFalse(SingleOrgContextHelper.isFlagShipVersionMode());
        for (IDataEntityProperty prop : List.of(bill.getProperty("org"), bill.getProperty("adminorg"), orgs)) {
            assertFalse(SingleOrgContextHelper.isFieldNeedHide(prop), prop.getName());
            assertFalse(SingleOrgContextHelper.isFieldNeedHideForCommonFilterColumn(prop), prop.getName());
        }
        assertFalse(SingleOrgContextHelper.isFieldNeedHide(null));

        // the filter panel of the compatible product mode keeps the org fields
        GetFilterFieldsParameter param = new GetFilterFieldsParameter(bill);
        param.setbCompatibleProductMode(true);
        List<String> names = EntityTypeUtil.getFilterFields(param).stream().map(FilterField::getFieldName).toList();
        assertTrue(names.contains("org.number") && names.contains("adminorg.number"), names.toString());
    }
}
