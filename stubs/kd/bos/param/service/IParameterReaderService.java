// Stand-in for the platform's parameter reader service interface: bill parameters per form and
// custom (system-wide) parameters.
package kd.bos.param.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.CustomParam;

public interface IParameterReaderService {
    /** The bill parameter object of a form, or null when the form has none. */
    DynamicObject getBillParameter(String formId);

    /** The values of the requested custom parameter keys that are set (missing keys are left out). */
    Map<String, String> loadCustomParameterFromCache(CustomParam customParam);
}
