package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.service.ServiceSvcFactory;

/**
 * Reads switches from the bill parameters of a form.
 */
public class ParameterReaderHelper {
    /** Bill parameter switching on the recording of data changes in the database. */
    static final String TRIGGER_DB_RECORD = "istriggerdbrecord";

    private ParameterReaderHelper() {
    }

    /**
     * Whether the form's bill parameter turns the database record on; false when the form has no
     * bill parameter or the parameter does not define the switch.
     */
    public static boolean getBillParameter(String formId) {
        // The service is looked up on every call; nothing is cached here.
        IParameterReaderService service = ServiceSvcFactory.getService(IParameterReaderService.class);
        DynamicObject billParam = service.getBillParameter(formId);
        // Checked first, so a parameter type without the switch answers false instead of reading a
        // property it does not declare.
        if (billParam == null || !billParam.getDataEntityType().getProperties().containsKey(TRIGGER_DB_RECORD)) {
            return false;
        }
        return billParam.getBoolean(TRIGGER_DB_RECORD);
    }
}
