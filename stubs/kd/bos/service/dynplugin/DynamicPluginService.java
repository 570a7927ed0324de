// Stand-in for the platform's dynamic plugin service: the design-time plugins a caller added (per form
// and operation, with plugin and binding ids); runtime metadata is written to and cleared from the
// MetadataService stand-in (type DynPlugin, key = operation).
package kd.bos.service.dynplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.entity.RuntimeMetaType;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

public class DynamicPluginService {
    private static final int DYN_PLUGIN = RuntimeMetaType.DynPlugin.getValue();
    private final List<Binding> bindings = new CopyOnWriteArrayList<>();

    private static final class Binding {
        final String id, bindId, formNumber, operationkey;
        final DynPlugin plugin;

        Binding(String id, String bindId, String formNumber, String operationkey, DynPlugin plugin) {
            this.id = id;
            this.bindId = bindId;
            this.formNumber = formNumber;
            this.operationkey = operationkey;
            this.plugin = plugin;
        }
    }

    /** Binds a design-time plugin (id) to a form's operation under a binding id. */
    public void addDynamicPlugin(String id, String bindId, String formNumber, String operationkey, DynPlugin plugin) {
        bindings.add(new Binding(id, bindId, formNumber, operationkey, plugin));
    }

    /** The plugins of the form's operation; a blank event method means all of them. */
    public List<DynPlugin> getDynamicPluginsForOp(String formNumber, String eventmethod, String operationkey) {
        List<DynPlugin> result = new ArrayList<>();
        for (Binding b : bindings) {
            if (b.formNumber.equals(formNumber) && b.operationkey.equals(operationkey)
                    && (eventmethod == null || eventmethod.isBlank() || eventmethod.equals(b.plugin.getEventmethod()))) {
                result.add(b.plugin);
            }
        }
        return result;
    }

    public void writeEntityRuntimeMeta(String entityNumber, String operationkey, String json) {
        metadataService().putEntityRuntimeMeta(entityNumber, DYN_PLUGIN, operationkey, json);
    }

    public void clearEntityRuntimeMetaCache(String entityNumber, String operationkey) {
        metadataService().putEntityRuntimeMeta(entityNumber, DYN_PLUGIN, operationkey, null);
    }

    /** "formNumber"/"operationkey" of each form operation the plugins are bound to, once each. */
    public List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds) {
        return clearInfos(dynPluginIds, false);
    }

    public List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds) {
        return clearInfos(dynPluginBindIds, true);
    }

    private List<Map<String, String>> clearInfos(List<Object> ids, boolean byBindId) {
        Set<String> wanted = new LinkedHashSet<>();
        for (Object id : ids) {
            wanted.add(String.valueOf(id));
        }
        Set<List<String>> seen = new LinkedHashSet<>();
        for (Binding b : bindings) {
            if (wanted.contains(byBindId ? b.bindId : b.id)) {
                seen.add(List.of(b.formNumber, b.operationkey));
            }
        }
        List<Map<String, String>> infos = new ArrayList<>(seen.size());
        for (List<String> s : seen) {
            Map<String, String> info = new HashMap<>(2);
            info.put("formNumber", s.get(0));
            info.put("operationkey", s.get(1));
            infos.add(info);
        }
        return infos;
    }

    private static MetadataService metadataService() {
        return ServiceFactory.getService(MetadataService.class);
    }
}
