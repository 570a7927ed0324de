/*
 * Thin wrapper that fetches an entity operation's dynamic plugins from DynamicPluginService;
 * EntityDynamicPluginReader uses it when runtime metadata holds nothing.
 */
package kd.bos.entity.dynplugin;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynamicPluginService;

/**
 * 调用DynamicPluginService获取动态插件信息
 **/
public class EntityDynamicPluginDesignReader {

    private final static Log log = LogFactory.getLog(EntityDynamicPluginDesignReader.class);
    private DynamicPluginService dynamicPluginService;

    /**
     * This form looks the service up through ServiceFactory, while the other constructor takes one
     * directly.
     */
    public EntityDynamicPluginDesignReader() {
        this((DynamicPluginService) ServiceFactory.getService(DynamicPluginService.class));
    }

    public EntityDynamicPluginDesignReader(DynamicPluginService dynamicPluginService) {
        this.dynamicPluginService = dynamicPluginService;
    }


    public List<DynPlugin> getDynamicPlugins(String formNumber, String eventmethod, String operationkey) {
        return dynamicPluginService.getDynamicPluginsForOp(formNumber, eventmethod, operationkey);
    }
}
