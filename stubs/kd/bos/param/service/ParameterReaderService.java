// Stand-in for the platform's parameter reader service: answers the custom parameters that a caller set
// on it (ServiceFactory's default instance, or one registered with ServiceFactory.register); no bill
// parameters are kept.
package kd.bos.param.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.CustomParam;

public class ParameterReaderService implements IParameterReaderService {
    private final Map<String, String> customParameters = new ConcurrentHashMap<>();

    public void setCustomParameter(String key, String value) {
        if (value == null) {
            customParameters.remove(key);
        } else {
            customParameters.put(key, value);
        }
    }

    @Override
    public DynamicObject getBillParameter(String formId) {
        return null;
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
