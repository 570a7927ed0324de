// Stand-in for the platform's share-meta app configuration: the extended app id of an app, as a caller
// set it (null when none).
package kd.bos.service.metadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareMetaAppConfigService {
    private final Map<String, String> extAppIds = new ConcurrentHashMap<>();

    public String getExtAppId(String appId) {
        return appId == null ? null : extAppIds.get(appId);
    }

    public void putExtAppId(String appId, String extAppId) {
        extAppIds.put(appId, extAppId);
    }
}
