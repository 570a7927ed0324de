// Stand-in for the platform's remote-service lookup by app; served from the ServiceFactory registry (the app is not used).
package kd.bos.service.lookup;

import kd.bos.service.ServiceFactory;

public final class ServiceLookup {
    private ServiceLookup() {
    }

    /** The registered (or default) instance. */
    public static <T> T lookup(Class<T> serviceClass, String appId) {
        return ServiceFactory.getService(serviceClass);
    }
}
