/*
 * Registry from a plugin type code to the class and annotation of the proxy plugin used for it,
 * filled once in the static block with the operate plugin code "4". Lookups return the stored
 * info, or null for an unknown code. getProxyPlugin turns the class name into the ordered
 * descriptor map used to register a plugin.
 */
package kd.bos.entity.dynplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 实体动态代理插件工厂
 **/
public class EntityDynamicProxyPluginFactory {

    private final static Log log = LogFactory.getLog(EntityDynamicProxyPluginFactory.class);

    //操作插件类型
    public static final String OPERATE_PLUGIN = "4";

    /**
     * 代理动态插件map：类型号-插件信息
     */
    private static HashMap<String, ProxyPluginInfo> dynamicProxyPluginMap = new HashMap<String, ProxyPluginInfo>(4);

    static {
        dynamicProxyPluginMap.put(OPERATE_PLUGIN, new ProxyPluginInfo("kd.bos.entity.plugin.OperationDynamicProxyPlugin",
                "kd.bos.form.plugin.annotations.OperatePluginMethod"));
    }

    public static class ProxyPluginInfo {

        private String classname;// 插件类名
        private String annotationType;// 注解类型

        ProxyPluginInfo(String classname, String annotationType) {
            super();
            this.classname = classname;
            this.annotationType = annotationType;
        }

        public String getClassname() {
            return classname;
        }

        public String getAnnotationType() {
            return annotationType;
        }
    }

    public static ProxyPluginInfo getProxyPluginInfo(String interfaceType) {
        return dynamicProxyPluginMap.get(interfaceType);
    }

    public static String getProxyPluginClassname(String interfaceType) {
        ProxyPluginInfo proxyPluginInfo = getProxyPluginInfo(interfaceType);
        if (proxyPluginInfo != null) {
            return proxyPluginInfo.classname;
        }
        return null;
    }

    /**
     * LinkedHashMap keeps the keys in insertion order. An unknown type still yields a full map,
     * with a null "className". The descriptor sits at row 0, is marked as not dynamic and has no
     * bound events.
     */
    public static Map<String, Object> getProxyPlugin(String interfaceType) {
        Map<String, Object> pluginMap = new LinkedHashMap<>(6);// 有序
        pluginMap.put("className", getProxyPluginClassname(interfaceType));  //插件类名
        pluginMap.put("rowKey", 0);         //行号
        pluginMap.put("enabled", true);     //启用
        pluginMap.put("type", 0);     //element实例类型
        pluginMap.put("events", new ArrayList<String>(0));     // 无属性绑定事件
        pluginMap.put("dynamicPlugin", false);     // 非动态插件
        return pluginMap;
    }
}
