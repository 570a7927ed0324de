/*
 * Contract for objects that register dynamic operation plugins written in KingScript.
 * OperateDynamicProxyPlugin loads the cached plugins of one entity and operation under the event
 * method "ALL". It then appends one descriptor map per plugin to the list given at construction,
 * so register changes the caller's list.
 */
package kd.bos.entity.dynplugin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.service.dynplugin.DynPlugin;

/**
 * 实体动态代理插件，KingScript版本
 **/
public interface KingScriptEntityDynamicProxyPlugin {

    /**
     * 注册动态插件
     */
    void register();

    /**
     * 操作插件代理注册
     */
    class OperateDynamicProxyPlugin implements KingScriptEntityDynamicProxyPlugin {

        private List<Map<String, Object>> operatePlugins;
        private String entityId;
        private String operationKey;

        public OperateDynamicProxyPlugin(List<Map<String, Object>> operatePlugins, String entityId, String operationKey) {
            this.operatePlugins = operatePlugins;
            this.entityId = entityId;
            this.operationKey = operationKey;
        }

        @Override
        public void register() {
            // Each loaded entry is passed to registerMixtureProxyPlugin with its row and class
            // name.
            Map<Integer, String> classNames = loadTS();
            classNames.forEach(this::registerMixtureProxyPlugin);
        }

        /**
         * 加载动态插件，返回行号-插件类名
         */
        private Map<Integer, String> loadTS() {
            //加载动态插件
            String eventmethod = "ALL";
            // An empty list from the cache yields an empty map, so register then adds nothing.
            List<DynPlugin> dynamicPlugins = EntityDynamicPluginCache.getDynamicPlugins(this.entityId, eventmethod, this.operationKey);
            Map<Integer, String> result = new HashMap<Integer, String>(dynamicPlugins == null ? 0 : dynamicPlugins.size());

            if (dynamicPlugins != null && dynamicPlugins.size() > 0) {
                // The row is the plugin's index in the loaded list: plugins P and Q give {0: P's
                // class name, 1: Q's class name}.
                for (int i = 0; i < dynamicPlugins.size(); i++) {
                    DynPlugin dynamicPlugin = dynamicPlugins.get(i);
                    result.put(i, dynamicPlugin.getClassName());
                }
            }
            return result;
        }

        private void registerMixtureProxyPlugin(int row, String className) {
            operatePlugins.add(getOperateProxyPlugin(row, className));
        }

        /**
         * Unlike EntityDynamicProxyPluginFactory.getProxyPlugin, this descriptor uses type 4,
         * carries the row index as rowKey and has no "events" or "dynamicPlugin" keys.
         */
        private Map<String, Object> getOperateProxyPlugin(int row, String className) {
            Map<String, Object> pluginMap = new LinkedHashMap<>(6);// 有序
            pluginMap.put("className", className);  //插件类名
            pluginMap.put("rowKey", row);         //行号
            pluginMap.put("enabled", true);     //启用
            pluginMap.put("type", 4);     //element实例类型
            return pluginMap;
        }
    }
}
