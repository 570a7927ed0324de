// Stand-in for the platform's licence service. It always refuses: no licence mode (null) and every
// licence test false. It is a final class, so no registered instance can answer otherwise.
package kd.bos.license.api;

public final class ICoreLicenseService {
    /** Licence mode (1 standard, 4 flagship ...): never known here. */
    public Integer getModeType() {
        return null;
    }
}
