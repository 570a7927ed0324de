/*
 * Builds KingScript proxy plugin registrars. Callers first fill a PluginObject with
 * createOperatePluginProxy, which sets the operate type, plugin list, entity and operation key.
 * They then pass it to create, which returns an OperateDynamicProxyPlugin over those values. Its
 * register call appends to that same list.
 */
package kd.bos.entity.dynplugin;

import java.util.List;
import java.util.Map;

/**
 * KingScript实体动态代理插件工厂
 **/
public class KingScriptEntityDynamicProxyPluginFactory {

    /**
     *  当前插件类型
     */
    public enum PluginType {
        /**
         *  操作插件
         */
        OPERATE_PLUGIN(4, false);

        private int type;
        private boolean mobile;

        /**
         * OPERATE_PLUGIN holds type 4, the same value OperateDynamicProxyPlugin writes as "type"
         * in its descriptors, and is marked as not mobile.
         */
        PluginType(int type, boolean mobile) {
            this.type = type;
            this.mobile = mobile;
        }

        public int getType() {
            return type;
        }

        public boolean isMobile() {
            return mobile;
        }
    }

    /**
     * 生成动态插件代理所需要注册插件的对象，通过工厂方法创建
     */
    public static class PluginObject {

        /**
         * Package-private so that create can read the fields directly. createOperatePluginProxy is
         * the only shown code that sets the list, entity and operation key.
         */
        PluginType pluginType;

        List<Map<String, Object>> operatePlugins;

        String entityId;

        String operationKey;

        /**
         * 生成操作插件代理所需要注册插件的对象
         *
         * @param operatePlugins 操作插件列表
         * @param entityId       实体名称
         * @param operationKey   操作标识
         * @return 操作插件代理注册对象
         */
        public static PluginObject createOperatePluginProxy(List<Map<String, Object>> operatePlugins, String entityId, String operationKey) {
            PluginObject pluginObject = new PluginObject();
            pluginObject.setPluginType(PluginType.OPERATE_PLUGIN);
            pluginObject.operatePlugins = operatePlugins;
            pluginObject.entityId = entityId;
            pluginObject.operationKey = operationKey;
            return pluginObject;
        }

        public PluginType getPluginType() {
            return pluginType;
        }

        public void setPluginType(PluginType pluginType) {
            this.pluginType = pluginType;
        }
    }

    public static KingScriptEntityDynamicProxyPlugin create(PluginObject pluginObject) {
        return new KingScriptEntityDynamicProxyPlugin.OperateDynamicProxyPlugin(pluginObject.operatePlugins, pluginObject.entityId, pluginObject.operationKey);
    }
}
