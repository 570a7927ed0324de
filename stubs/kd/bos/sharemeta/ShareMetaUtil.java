// Stand-in for the platform's share-meta switch: share-meta is off (no shared metadata provider is
// installed), so metadata comes from the local provider and each cache keeps the caller's region.
package kd.bos.sharemeta;

import kd.bos.entity.IEntityMetaDataProvider;

public class ShareMetaUtil {

    private ShareMetaUtil() {
    }

    public static boolean enableShareMeta() {
        return false;
    }

    public static IEntityMetaDataProvider getEntityMetaDataProvider() {
        return null;
    }

    public static String getLocalCacheRegion(String region, String entityNumber) {
        return region;
    }

    public static String getAppLocalCacheRegion(String region, String appId) {
        return region;
    }
}
