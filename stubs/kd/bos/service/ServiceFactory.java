// Stand-in for the platform's service locator: a registry from service interface to the stand-in instance.
// Default stand-ins are named below by class name and made on first request (so this class compiles without them).
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /** Service interface (or class) name -> default stand-in class name. */
    private static final Map<String, String> DEFAULTS = Map.ofEntries(
            Map.entry("kd.bos.inte.api.IInteService", "kd.bos.inte.service.InteServiceImpl"),
            Map.entry("kd.bos.service.DispatchService", "kd.bos.service.DispatchService"),
            Map.entry("kd.bos.mservice.asyncbizrule.AsyncOpBizRuleActionService", "kd.bos.mservice.asyncbizrule.AsyncOpBizRuleActionService"),
            Map.entry("kd.bos.portal.service.IHandWrittenSignService", "kd.bos.portal.service.HandWrittenSignServiceImpl"),
            Map.entry("kd.bos.service.metadata.MetadataService", "kd.bos.service.metadata.MetadataService"),
            Map.entry("kd.bos.service.metadata.RuntimeFlexMetaService", "kd.bos.service.metadata.RuntimeFlexMetaService"),
            Map.entry("kd.bos.service.metadata.ShareMetaAppConfigService", "kd.bos.service.metadata.ShareMetaAppConfigService"),
            Map.entry("kd.bos.service.dynplugin.DynamicPluginService", "kd.bos.service.dynplugin.DynamicPluginService"),
            Map.entry("kd.bos.license.api.ICoreLicenseService", "kd.bos.license.api.ICoreLicenseService"),
            Map.entry("kd.bos.product.ICoreProductSettingService", "kd.bos.product.ICoreProductSettingService"),
            Map.entry("kd.bos.mservice.runmode.RunModeService", "kd.bos.mservice.runmode.RunModeService"),
            Map.entry("kd.bos.coderule.api.ICoreCodeRuleService", "kd.bos.coderule.service.CoreCodeRuleServiceImpl"),
            Map.entry("kd.bos.kflow.api.IFlowService", "kd.bos.kflow.service.FlowServiceImpl"),
            Map.entry("kd.bos.permission.api.ICorePermissionService", "kd.bos.permission.service.PermissionServiceImpl"),
            Map.entry("kd.bos.permission.api.PermissionService", "kd.bos.permission.service.PermissionServiceImpl"),
            Map.entry("kd.bos.org.api.IOrgService", "kd.bos.org.service.OrgServiceImpl"),
            Map.entry("kd.bos.service.IBaseDataService", "kd.bos.service.BaseDataServiceImpl"),
            Map.entry("kd.bos.param.service.IParameterReaderService", "kd.bos.param.service.ParameterReaderService"),
            Map.entry("kd.bos.mservice.sysparam.SystemParamService", "kd.bos.mservice.sysparam.SystemParamService"));
    /** Default stand-in class name -> its one instance (shared by every interface it serves). */
    private static final Map<String, Object> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    /** Sets the instance that serves the interface (null removes it, so the default stand-in serves again). */
    public static <T> void register(Class<T> serviceClass, T instance) {
        if (instance == null) {
            SERVICES.remove(serviceClass);
        } else {
            SERVICES.put(serviceClass, instance);
        }
    }

    /** The registered (or default) instance of the interface; IllegalStateException when there is none. */
    public static <T> T getService(Class<T> serviceClass) {
        T service = find(serviceClass);
        if (service == null) {
            throw new IllegalStateException("No service registered for " + serviceClass.getName());
        }
        return service;
    }

    /** The instance whose service class has this simple name; IllegalStateException when there is none. */
    public static Object getService(String serviceName) {
        for (String name : DEFAULTS.keySet()) {
            if (name.endsWith("." + serviceName)) {
                find(loadClass(name));
            }
        }
        for (Map.Entry<Class<?>, Object> e : SERVICES.entrySet()) {
            if (e.getKey().getSimpleName().equals(serviceName)) {
                return e.getValue();
            }
        }
        throw new IllegalStateException("No service registered named " + serviceName);
    }

    /** The registered instance, else the default stand-in (made and registered now), else null. */
    static <T> T find(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        String implName = DEFAULTS.get(serviceClass.getName());
        if (service == null && implName != null) {
            // No computeIfAbsent here: a stand-in's constructor may itself look up services.
            Object created = DEFAULT_INSTANCES.get(implName);
            if (created == null) {
                try {
                    created = loadClass(implName).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create the stand-in " + implName, e);
                }
                Object prev = DEFAULT_INSTANCES.putIfAbsent(implName, created);
                created = prev != null ? prev : created;
            }
            Object prev = SERVICES.putIfAbsent(serviceClass, created);
            service = prev != null ? prev : created;
        }
        return serviceClass.cast(service);
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Stand-in class missing: " + name, e);
        }
    }
}
