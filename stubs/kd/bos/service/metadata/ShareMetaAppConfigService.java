// Stand-in for the platform's share-meta app configuration: no app has an extended app id here (null).
package kd.bos.service.metadata;

public class ShareMetaAppConfigService {

    public String getExtAppId(String appId) {
        return null;
    }
}
