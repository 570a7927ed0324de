package kd.bos.entity.property;

import kd.bos.license.api.ICoreLicenseService;
import kd.bos.service.ServiceFactory;

/**
 * Licence-edition tests of the field defaults. The licence service names the edition by its mode
 * type; the standard edition (mode 1) runs a single org, where org fields default to the root org.
 * Without a licensed mode every test answers false.
 */
public final class CoreLicenseServiceUtils {

    private static final int STANDARD_MODE = 1;

    private CoreLicenseServiceUtils() {
    }

    /**
     * Whether the licence runs a single-org edition.
     */
    public static boolean isXKSingleMode() {
        // Only the standard edition counts as single-org here.
        return isXKStandardSingleMode();
    }

    /**
     * Whether the licence runs the single-org standard edition.
     */
    public static boolean isXKStandardSingleMode() {
        Integer modeType = ServiceFactory.getService(ICoreLicenseService.class).getModeType();
        // The null check keeps an unset mode from throwing on unboxing; it then answers false.
        return modeType != null && modeType == STANDARD_MODE;
    }
}
