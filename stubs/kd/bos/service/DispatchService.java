// Stand-in for the platform's remote dispatch service: instead of a remote call it gets the named service from the
// named factory (its static getService(String)) in this process and invokes the method on it by reflection.
package kd.bos.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchService {

    /** Calls factory.getService(appServiceName).methodName(paras...); the method is chosen by name and argument count. */
    public Object invoke(String factoryQualifiedName, String appServiceName, String methodName, Object... paras) {
        Object[] args = paras == null ? new Object[0] : paras;
        try {
            Object service = Class.forName(factoryQualifiedName).getMethod("getService", String.class).invoke(null, appServiceName);
            for (Method m : service.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                    return m.invoke(service, args);
                }
            }
            throw new IllegalArgumentException("No method " + methodName + "/" + args.length + " on service " + appServiceName);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot dispatch to " + factoryQualifiedName + "/" + appServiceName, e);
        }
    }
}
