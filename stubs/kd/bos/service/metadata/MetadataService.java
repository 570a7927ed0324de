// Stand-in for the platform's metadata service: serves the runtime metadata a caller registered with
// it (entity JSON made by EntityItemTypes.toJsonString, entity ids, versions, operations, net-control
// operations, runtime metadata by type and key, plugin scripts, principal relations, enabled controls,
// table defines, permission items, apps and menus as JSON); unknown numbers get blank, null or empty answers.
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;

public class MetadataService {
    private final Map<String, String> entityMetas = new ConcurrentHashMap<>();
    private final Map<String, String> entityNumbers = new ConcurrentHashMap<>();
    private final Map<String, List<String>> netCtrlOperations = new ConcurrentHashMap<>();
    private final Map<String, String> pluginScripts = new ConcurrentHashMap<>();
    private final Map<String, String> principalRelations = new ConcurrentHashMap<>();
    private final Map<String, Map<String, List<String>>> enabledControls = new ConcurrentHashMap<>();
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final Map<String, String> bizApps = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> operations = new ConcurrentHashMap<>();
    private final Map<String, String> runtimeMetas = new ConcurrentHashMap<>();
    private final Map<String, String> tableDefines = new ConcurrentHashMap<>();
    private final Map<Long, String> tableDefinesById = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> permissionItems = new ConcurrentHashMap<>();
    private final Map<String, String> baseDataFieldFilters = new ConcurrentHashMap<>();
    private final Map<String, String> apps = new LinkedHashMap<>();
    private final Map<String, String> appNumbers = new LinkedHashMap<>();
    private final Map<String, String> appMenus = new LinkedHashMap<>();

    // ---- state set by callers ----

    /** Entity metadata (JSON of EntityItemTypes.toJsonString) and its runtime version; null JSON removes it. */
    public void putEntityMeta(String number, String json, String version) {
        if (json == null) {
            entityMetas.remove(number);
            versions.remove(number);
        } else {
            entityMetas.put(number, json);
            versions.put(number, version == null ? "" : version);
        }
    }

    public void putEntityId(String entityId, String number) {
        entityNumbers.put(entityId, number);
    }

    /** Network-control operations (JSON objects with a "groupId") of an entity, in registration order. */
    public void putEntityNetCtrlOperationMeta(String number, String json) {
        netCtrlOperations.computeIfAbsent(number, k -> new ArrayList<>()).add(json);
    }

    public void putFormPluginScriptMeta(String scriptName, String script) {
        pluginScripts.put(scriptName, script);
    }

    /** The principal relations of an entity as a JSON list of OrgRelationConfig. */
    public void putEntityPrincipalRelationMeta(String number, String json) {
        principalRelations.put(number, json);
    }

    public void putEnabledControlsMap(String formId, Map<String, List<String>> controls) {
        enabledControls.put(formId, controls);
    }

    public void putBizAppNumber(String entityNumber, String appNumber) {
        bizApps.put(entityNumber, appNumber);
    }

    /** Operation metadata (JSON object) of an entity, kept in registration order. */
    public void putEntityOperationMeta(String number, String operKey, String json) {
        operations.computeIfAbsent(number, k -> new LinkedHashMap<>()).put(operKey, json);
    }

    /** Runtime metadata of a type (a RuntimeMetaType code) under a key; null JSON removes it. */
    public void putEntityRuntimeMeta(String number, int type, String key, String json) {
        if (json == null) {
            runtimeMetas.remove(runtimeKey(number, type, key));
        } else {
            runtimeMetas.put(runtimeKey(number, type, key), json);
        }
    }

    public void putTableDefine(String number, String entityKey, Long tableId, String json) {
        tableDefines.put(number + "|" + entityKey, json);
        if (tableId != null) {
            tableDefinesById.put(tableId, json);
        }
    }

    public void putPermissionItems(String number, Set<String> items) {
        permissionItems.put(number, new HashSet<>(items));
    }

    public void putBaseDataFieldFilterMeta(String number, String key, String json) {
        baseDataFieldFilters.put(number + "|" + key, json);
    }

    /** An app as AppInfo JSON; it is found by its number, and its id maps to that number. */
    public synchronized void putAppInfo(String json) {
        AppInfo info = SerializationUtils.fromJsonString(json, AppInfo.class);
        apps.put(info.getNumber(), json);
        if (info.getId() != null) {
            appNumbers.put(info.getId(), info.getNumber());
        }
    }

    /** The menus of an app as a JSON list of AppMenuInfo. */
    public synchronized void putAppMenus(String appNumber, String json) {
        appMenus.put(appNumber, json);
    }

    // ---- entities ----

    public String loadEntityMeta(String number) {
        return number == null ? null : entityMetas.get(number);
    }

    /** Only the known numbers are in the result. */
    public Map<String, String> loadEntityMetas(Collection<String> numbers) {
        Map<String, String> result = new HashMap<>();
        for (String number : numbers) {
            String json = loadEntityMeta(number);
            if (json != null) {
                result.put(number, json);
            }
        }
        return result;
    }

    /** "" for an unknown number. */
    public String getRuntimeMetadataVersion(String number) {
        return number == null ? "" : versions.getOrDefault(number, "");
    }

    public Map<String, String> batchLoadRuntimeMetadataVersion(Collection<String> numbers) {
        Map<String, String> result = new HashMap<>();
        for (String number : numbers) {
            String version = versions.get(number);
            if (version != null) {
                result.put(number, version);
            }
        }
        return result;
    }

    public String getEntityNumberById(String entityId) {
        return entityId == null ? null : entityNumbers.get(entityId);
    }

    public Map<String, String> getAppNumberByEntityNumbers(List<Object> entityNumbers) {
        Map<String, String> result = new HashMap<>();
        for (Object number : entityNumbers) {
            String app = number == null ? null : bizApps.get(number.toString());
            if (app != null) {
                result.put(number.toString(), app);
            }
        }
        return result;
    }

    public String loadEntityOperationMeta(String number, String operKey) {
        Map<String, String> ops = operations.get(number);
        return ops == null ? null : ops.get(operKey);
    }

    public List<String> loadEntityAllOperationMeta(String number) {
        Map<String, String> ops = operations.get(number);
        return ops == null ? new ArrayList<>() : new ArrayList<>(ops.values());
    }

    public Map<String, List<String>> getDataEntityOperationKeys(Collection<String> numbers) {
        Map<String, List<String>> result = new HashMap<>();
        for (String number : numbers) {
            Map<String, String> ops = operations.get(number);
            if (ops != null) {
                result.put(number, new ArrayList<>(ops.keySet()));
            }
        }
        return result;
    }

    public List<String> loadEntityNetCtrlOperationMeta(String number) {
        return new ArrayList<>(netCtrlOperations.getOrDefault(number, List.of()));
    }

    public String loadEntityRuntimeMeta(String number, int type, String key) {
        return runtimeMetas.get(runtimeKey(number, type, key));
    }

    public String loadBaseDataFieldFilterMeta(String number, String key) {
        return baseDataFieldFilters.get(number + "|" + key);
    }

    public String loadFormPluginScriptMeta(String formId, String scriptName) {
        return scriptName == null ? null : pluginScripts.get(scriptName);
    }

    public String loadTableDefine(String number, String entityKey) {
        return tableDefines.get(number + "|" + entityKey);
    }

    public String loadTableDefine(Long tableId) {
        return tableId == null ? null : tableDefinesById.get(tableId);
    }

    /** An empty set for an unknown number. */
    public Set<String> loadPermissionItems(String number) {
        Set<String> items = number == null ? null : permissionItems.get(number);
        return items == null ? new HashSet<>() : new HashSet<>(items);
    }

    public String loadEntityPrincipalRelationMeta(String number) {
        return number == null ? null : principalRelations.get(number);
    }

    public Map<String, List<String>> getEnabledControlsMap(String formId) {
        return formId == null ? null : enabledControls.get(formId);
    }

    // ---- apps and menus ----

    public synchronized String loadAppInfo(String number) {
        return number == null ? null : apps.get(number);
    }

    public synchronized String getAppNumberById(String appId) {
        return appId == null ? null : appNumbers.get(appId);
    }

    public synchronized String getAppMenusInfoByAppId(String appNumber) {
        return appNumber == null ? null : appMenus.get(appNumber);
    }

    /** App id (or number when the app has no id) to AppInfo JSON, in registration order. */
    public synchronized Map<String, String> loadAllAppInfo() {
        Map<String, String> result = new LinkedHashMap<>();
        apps.forEach((number, json) -> result.put(appKey(number), json));
        return result;
    }

    public synchronized Map<String, String> loadAllAppMenusInfo() {
        Map<String, String> result = new LinkedHashMap<>();
        appMenus.forEach((number, json) -> result.put(appKey(number), json));
        return result;
    }

    /** App id to app number. */
    public synchronized Map<String, String> getAppNumbers() {
        return new LinkedHashMap<>(appNumbers);
    }

    private String appKey(String number) {
        for (Map.Entry<String, String> e : appNumbers.entrySet()) {
            if (e.getValue().equals(number)) {
                return e.getKey();
            }
        }
        return number;
    }

    private static String runtimeKey(String number, int type, String key) {
        return number + "|" + type + "|" + key;
    }
}
