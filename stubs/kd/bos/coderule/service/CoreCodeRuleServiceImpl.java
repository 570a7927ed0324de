// Stand-in for the code-rule service: knows the code rules a caller declared, per entity and
// organization (a rule declared without an organization applies to every organization).
package kd.bos.coderule.service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.coderule.api.ICoreCodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;

public class CoreCodeRuleServiceImpl implements ICoreCodeRuleService {

    private final Set<String> rules = ConcurrentHashMap.newKeySet();

    /** Declares a code rule for the entity, for one organization or (orgId null) for all. */
    public void addCodeRule(String entityKey, String orgId) {
        rules.add(key(entityKey, orgId));
    }

    public void clear() {
        rules.clear();
    }

    @Override
    public boolean isExist(String entityKey, DynamicObject dataObj, String orgId) {
        return rules.contains(key(entityKey, null)) || (orgId != null && rules.contains(key(entityKey, orgId)));
    }

    private static String key(String entityKey, String orgId) {
        return entityKey + "|" + (orgId == null ? "*" : orgId);
    }
}
