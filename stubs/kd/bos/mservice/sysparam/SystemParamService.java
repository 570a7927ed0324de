// Stand-in for the platform's system-parameter service: answers the parameters a caller set per
// app and org (ServiceFactory's default instance, or one registered with ServiceFactory.register).
package kd.bos.mservice.sysparam;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemParamService {
    private final Map<String, Map<String, Object>> params = new ConcurrentHashMap<>();

    public void setSystemParameter(String appId, long orgId, Map<String, Object> values) {
        params.put(appId + "|" + orgId, new HashMap<>(values));
    }

    /** A copy of the parameters set for the app and org, or null when none were set. */
    public Map<String, Object> loadSystemParameterFromCache(String dbRoute, String appId, String viewType, long orgId,
            long actBookId) {
        Map<String, Object> values = params.get(appId + "|" + orgId);
        return values == null ? null : new HashMap<>(values);
    }
}
