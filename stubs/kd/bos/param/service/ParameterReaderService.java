// Stand-in for the platform's parameter reader service: answers the bill parameters and custom
// parameters that a caller set on it (register it with ServiceFactory.register).
package kd.bos.param.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.CustomParam;

public class ParameterReaderService implements IParameterReaderService {
    private final Map<String, DynamicObject> billParameters = new ConcurrentHashMap<>();
    private final Map<String, String> customParameters = new ConcurrentHashMap<>();

    public void setBillParameter(String formId, DynamicObject parameter) {
        if (parameter == null) {
            billParameters.remove(formId);
        } else {
            billParameters.put(formId, parameter);
        }
    }

    public void setCustomParameter(String key, String value) {
        if (value == null) {
            customParameters.remove(key);
        } else {
            customParameters.put(key, value);
        }
    }

    @Override
    public DynamicObject getBillParameter(String formId) {
        return formId == null ? null : billParameters.get(formId);
    }

    @Override
    public Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
        Map<String, String> values = new HashMap<>();
        for (String key : customParam.getSearchKeySet()) {
            String value = customParameters.get(key);
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }
}
