// Stand-in for the platform's share-meta switch: share-meta is off until a caller installs a shared
// metadata provider; then metadata comes from it and the local caches use one shared region.
package kd.bos.sharemeta;

import kd.bos.entity.IEntityMetaDataProvider;

public class ShareMetaUtil {
    static final String SHARE_REGION = "sharemeta";
    private static volatile IEntityMetaDataProvider provider;

    private ShareMetaUtil() {
    }

    public static boolean enableShareMeta() {
        return provider != null;
    }

    /** Installs the shared provider (switching share-meta on); null switches it off. */
    public static void setEntityMetaDataProvider(IEntityMetaDataProvider shareProvider) {
        provider = shareProvider;
    }

    public static IEntityMetaDataProvider getEntityMetaDataProvider() {
        return provider;
    }

    /** The region of the entity's local caches: the caller's region, or the shared one with share-meta on. */
    public static String getLocalCacheRegion(String region, String entityNumber) {
        return enableShareMeta() ? SHARE_REGION : region;
    }

    public static String getAppLocalCacheRegion(String region, String appId) {
        return enableShareMeta() ? SHARE_REGION : region;
    }
}
