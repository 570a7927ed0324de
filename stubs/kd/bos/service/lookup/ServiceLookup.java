// Stand-in for the platform's remote-service lookup by app; served from the ServiceFactory registry (the app is not used).
package kd.bos.service.lookup;

import java.lang.reflect.Modifier;

import kd.bos.service.ServiceFactory;

public final class ServiceLookup {
    private ServiceLookup() {
    }

    /** The registered instance; for a concrete class with none registered, a new instance that is then registered. */
    public static <T> T lookup(Class<T> serviceClass, String appId) {
        try {
            return ServiceFactory.getService(serviceClass);
        } catch (IllegalStateException e) {
            if (serviceClass.isInterface() || Modifier.isAbstract(serviceClass.getModifiers())) {
                throw e;
            }
            try {
                T service = serviceClass.getDeclaredConstructor().newInstance();
                ServiceFactory.register(serviceClass, service);
                return service;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create " + serviceClass.getName(), ex);
            }
        }
    }
}
