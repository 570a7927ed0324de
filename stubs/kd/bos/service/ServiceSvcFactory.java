// Stand-in for the platform's second service locator; served from the ServiceFactory registry, null when nothing serves.
package kd.bos.service;

public final class ServiceSvcFactory {
    private ServiceSvcFactory() {
    }

    /** The registered (or default) instance, or null when none is registered. */
    public static <T> T getService(Class<T> serviceClass) {
        return ServiceFactory.find(serviceClass);
    }
}
