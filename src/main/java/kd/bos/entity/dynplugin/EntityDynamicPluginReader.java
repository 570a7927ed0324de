/*
 * Loads an entity operation's dynamic plugins as a map from event method to plugin list, reading
 * stored runtime metadata first. On a miss it takes a distributed lock per account, entity and
 * operation, then reads again. If nothing is stored yet, it fetches the plugins from the design
 * reader, groups them by event method and writes the JSON back as runtime metadata. Threads that
 * lose the lock wait for it and then read the stored result. The clear helpers only forward ids
 * and entity-operation pairs to DynamicPluginService.
 */
package kd.bos.entity.dynplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dlock.DLock;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynamicPluginService;
import kd.bos.service.metadata.MetadataService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 从运行时元数据读取动态插件，未读到时从设计时读取并写回运行时元数据
 **/
public class EntityDynamicPluginReader {

    private final static Log log = LogFactory.getLog(EntityDynamicPluginReader.class);
    private EntityDynamicPluginDesignReader entityDynamicPluginDesignReader = new EntityDynamicPluginDesignReader();
    private DynamicPluginService dynamicPluginService = ServiceFactory.getService(DynamicPluginService.class);
    private MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
    private static final String TYPE_NAME = "FormDynamicPluginCache";

    /**
     * Never returns null: an operation with no plugins yields an empty map.
     */
    public Map<String, List<DynPlugin>> getDynamicPluginMap(String entityNumber, String operationkey) {
        try (EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "getDynamicPluginMap")) {
            if (span.isRealtime()) {
                span.addTag("entityNumber", entityNumber);
                span.addTag("operationkey", operationkey);
            }
            // 1.第一次读运行时元数据
            Map<String, List<DynPlugin>> firstReadDynamicPluginMap = getDynamicPluginMapByRuntimeMeta(entityNumber, operationkey);
            if (firstReadDynamicPluginMap != null) {
                // 1.1.如果读取到了，直接返回
                if (span.isRealtime()) {
                    span.addLocaleTag("firstReadDynamicPluginMap", firstReadDynamicPluginMap);
                }
                return firstReadDynamicPluginMap;
            }
            String key = getKey(entityNumber, operationkey);
            // This map is only filled by the thread that builds the metadata. A thread that waited
            // for the lock rereads the runtime metadata instead.
            Map<String, List<DynPlugin>> dynamicPluginMap = new HashMap<>(10);
            // 2.1.1第一次不存在，加分布式锁，锁粒度按账套和实体、操作区分
            DLock lock = DLock.create("EntityDynamicPluginReader_getDynamicPlugin_" + RequestContext.get().getAccountId() + "_" + key).fastMode();
            try {
                if (lock.tryLock()) {
                    //2.1.1.1.第二次读运行时元数据，防止其它线程在此期间已写入元数据
                    Map<String, List<DynPlugin>> twoReadDynamicPluginMap = getDynamicPluginMapByRuntimeMeta(entityNumber, operationkey);
                    if (twoReadDynamicPluginMap != null) {
                        if (span.isRealtime()) {
                            span.addLocaleTag("twoReadDynamicPluginMap", twoReadDynamicPluginMap);
                        }
                        return twoReadDynamicPluginMap;
                    } else {
                        // 如果第二次没读到，更新元数据
                        List<DynPlugin> dynamicPlugins = entityDynamicPluginDesignReader.getDynamicPlugins(entityNumber, "", operationkey);
                        if (CollectionUtils.isEmpty(dynamicPlugins)) {
                            // An empty-object marker is stored so later reads take the "{}" branch
                            // and return an empty map instead of reaching the lock again.
                            dynamicPluginService.writeEntityRuntimeMeta(entityNumber, operationkey, JSON.toJSONString(new Object()));
                            if (span.isRealtime()) {
                                span.addTag("result", "{}");
                            }
                            return new HashMap<>(0);
                        }
                        // Groups in service order; e.g. plugins A and C on "x" and B on "y" give
                        // {"x":[A,C],"y":[B]}.
                        for (DynPlugin dynPlugin : dynamicPlugins) {
                            String eventmethod = dynPlugin.getEventmethod();
                            List<DynPlugin> dynPlugins = dynamicPluginMap.get(eventmethod);
                            if (dynPlugins == null) {
                                dynPlugins = new ArrayList<>();
                                dynamicPluginMap.put(eventmethod, dynPlugins);
                            }
                            dynPlugins.add(dynPlugin);
                        }
                        if (span.isRealtime()) {
                            span.addLocaleTag("result", dynamicPluginMap);
                        }
                        dynamicPluginService.writeEntityRuntimeMeta(entityNumber, operationkey, JSON.toJSONString(dynamicPluginMap));
                    }
                } else {
                    // 获取不到锁时，等待持有锁的线程完成
                    lock.lock();
                    Map<String, List<DynPlugin>> waitReadDynamicPluginMap = getDynamicPluginMapByRuntimeMeta(entityNumber, operationkey);
                    if (waitReadDynamicPluginMap != null) {
                        return waitReadDynamicPluginMap;
                    }
                }
            } finally {
                // Runs on every path, including the early returns, releasing the lock taken by
                // tryLock or lock.
                lock.unlock();
            }
            return dynamicPluginMap;
        }
    }

    /**
     * Returns null when nothing is stored (null or blank text) and an empty map for "{}".
     * Otherwise it returns the parsed JSON, typed as event method to plugin list.
     */
    private Map<String, List<DynPlugin>> getDynamicPluginMapByRuntimeMeta(String entityNumber, String operationkey) {
        String dataJson = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.DynPlugin.getValue(), operationkey);
        if (StringUtils.isNotBlank(dataJson)) {
            if (dataJson.equals("{}")) {
                return new HashMap<>(0);
            } else {
                return JSON.parseObject(dataJson, new TypeReference<Map<String, List<DynPlugin>>>() {
                }, new Feature[0]);
            }
        }
        return null;
    }

    public List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds) {
        return dynamicPluginService.getClearCacheInfosByDynPluginIds(dynPluginIds);
    }

    public List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds) {
        return dynamicPluginService.getClearCacheInfosByDynPluginBindIds(dynPluginBindIds);
    }

    public void clearCache(String entityNumber, String operationkey) {
        dynamicPluginService.clearEntityRuntimeMetaCache(entityNumber, operationkey);
    }

    private String getKey(String entityNumber, String operationkey) {
        return entityNumber + "-" + operationkey;
    }
}
