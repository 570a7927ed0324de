// Stand-in for the privacy data centre: whether desensitised fields may still be searched (off: no caller
// switches it on).
package kd.bos.db.privacy;

public final class PrivacyDataCenterManager {

    private static final PermissionService PERMISSION_SERVICE = new PermissionService();

    private PrivacyDataCenterManager() {
    }

    public static PermissionService getPermissionService() {
        return PERMISSION_SERVICE;
    }

    public static final class PermissionService {
        public boolean isSupportSearch() {
            return false;
        }
    }
}
