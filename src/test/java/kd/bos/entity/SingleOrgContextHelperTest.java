package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.OrgProp;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.service.ServiceFactory;
import kd.bos.testtools.EntityTypeBuilder;

/** Licence-edition field hiding: the licence stand-in knows no edition, so no field is hidden. */
class SingleOrgContextHelperTest {

    /**
     * Run mode and the thread cache are process-wide, so each test resets them here; otherwise the
     * run mode set below would carry into later tests.
     */
    @AfterEach
    void tearDown() {
        ServiceFactory.getService(RunModeService.class).setRunModeCode(0);
        ThreadCache.clear();
    }

    @Test
    void nothingHiddenWithoutLicenceMode() {
        BillEntityType bill = EntityTypeBuilder.builder("t5f_order", BillEntityType.class).addPKProp("id")
                .addMainOrg("org").addBaseData("adminorg", "bos_org").build();
        OrgProp org = (OrgProp) bill.getProperty("org");
        org.setOrgFunc("02"); // not the administrative function: hidden in an edition that hides such fields
        // Clear before switching the run mode, so the checks below read the new mode and not a
        // value cached on this thread.
        ThreadCache.clear();
        // Run mode 1 with no edition known must turn on neither edition check, so no field is
        // hidden.
        ServiceFactory.getService(RunModeService.class).setRunModeCode(1);
        assertFalse(SingleOrgContextHelper.isStandardVersionMode());
        assertFalse(SingleOrgContextHelper.isFlagShipVersionMode());
        assertFalse(SingleOrgContextHelper.isFieldNeedHide(org));
        assertFalse(SingleOrgContextHelper.isFieldNeedHideForCommonFilterColumn(org));

        // the filter panel of the compatible product mode keeps the org fields
        GetFilterFieldsParameter param = new GetFilterFieldsParameter(bill);
        // The compatible product mode is the path whose filter list must still hold both org
        // fields.
        param.setbCompatibleProductMode(true);
        List<String> names = EntityTypeUtil.getFilterFields(param).stream().map(FilterField::getFieldName).toList();
        assertTrue(names.contains("org.number") && names.contains("adminorg.number"), names.toString());
    }
}
