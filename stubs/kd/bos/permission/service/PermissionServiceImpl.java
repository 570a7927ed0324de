// Stand-in for the permission services (ICorePermissionService, PermissionService), computing from caller-set state:
// which orgs / dimension objects each user may use per entity, which entities bind their view or add-new permission to orgs,
// and the data rules, operation rules and base-data field rules that apply. Nothing set = no org permission, no
// binding, no rule.
package kd.bos.permission.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.DimensionPermOrgResult;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;

public class PermissionServiceImpl implements ICorePermissionService, PermissionService {

    /** Key for "every entity" in the grants. */
    public static final String ANY_ENTITY = "*";
    /** user -> entity (or ANY_ENTITY) -> permitted org ids. */
    private final Map<Long, Map<String, Set<Long>>> orgGrants = new ConcurrentHashMap<>();
    private final Set<String> viewBound = ConcurrentHashMap.newKeySet();
    private final Set<String> addNewBound = ConcurrentHashMap.newKeySet();
    private final Map<String, QFilter> dataRules = new ConcurrentHashMap<>();
    private final Map<String, QFilter> operationRules = new ConcurrentHashMap<>();
    private final Map<String, QFilter> bdPropRules = new ConcurrentHashMap<>();

    /** The user may use these orgs (dimension objects) for the entity (ANY_ENTITY for all entities). */
    public void grantOrgs(long userId, String entityNumber, Set<Long> orgIds) {
        orgGrants.computeIfAbsent(userId, k -> new ConcurrentHashMap<>())
                .put(entityNumber, Collections.unmodifiableSet(new TreeSet<>(orgIds)));
    }

    public void setViewPermBound(String entityNumber, boolean bound) {
        if (bound) viewBound.add(entityNumber); else viewBound.remove(entityNumber);
    }

    public void setAddNewPermBound(String entityNumber, boolean bound) {
        if (bound) addNewBound.add(entityNumber); else addNewBound.remove(entityNumber);
    }

    /** The data rule of the entity (null removes it). */
    public void setDataRule(String entityNumber, QFilter rule) {
        put(dataRules, entityNumber, rule);
    }

    /** The condition of the operation rule (e.g. "view") of the entity (null removes it). */
    public void setOperationRule(String entityNumber, String operateKey, QFilter rule) {
        put(operationRules, entityNumber + "#" + operateKey, rule);
    }

    /** The data rule for a base-data field of the entity (null removes it). */
    public void setBdPropRule(String entityNumber, String fieldName, QFilter rule) {
        put(bdPropRules, entityNumber + "#" + fieldName, rule);
    }

    private static void put(Map<String, QFilter> map, String key, QFilter rule) {
        if (rule == null) map.remove(key); else map.put(key, rule);
    }

    private static QFilter copy(QFilter q) {
        return q == null ? null : q.copy();
    }

    /** The grant of the entity, else the grant for every entity; null when nothing was granted. */
    private Set<Long> grant(long userId, String entityNumber) {
        Map<String, Set<Long>> grants = orgGrants.get(userId);
        if (grants == null) return null;
        Set<Long> set = entityNumber == null ? null : grants.get(entityNumber);
        return set != null ? set : grants.get(ANY_ENTITY);
    }

    @Override
    public HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        Set<Long> set = grant(userId, entityNumber);
        return new HasPermOrgResult(false, set == null ? new ArrayList<>() : new ArrayList<>(set));
    }

    @Override
    public HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityNumber, String permItemId) {
        HasPermOrgResult r = getAllPermOrgs(userId, appId, entityNumber, permItemId);
        return new HasPermDimObjResult(r.hasAllOrgPerm(), r.getHasPermOrgs());
    }

    @Override
    public DimensionPermOrgResult getAllPermDimObj(long userId, String appId, String entityNumber, String permItemId) {
        return new DimensionPermOrgResult(getAllPermOrgs(userId, appId, entityNumber, permItemId));
    }

    @Override
    public int checkPermission(long userId, long orgId, String appId, String entityNumber, String permItemId) {
        Set<Long> set = grant(userId, entityNumber);
        return set != null && set.contains(orgId) ? 1 : 0;
    }

    @Override
    public boolean isBindingViewPerm(String entityNumber) {
        return viewBound.contains(entityNumber);
    }

    @Override
    public boolean isBindingAddNewPerm(String entityNumber) {
        return addNewBound.contains(entityNumber);
    }

    @Override
    public QFilter getDataPermission(long userId, String appId, String entityNumber) {
        return copy(dataRules.get(entityNumber));
    }

    @Override
    public QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams) {
        return copy(dataRules.get(entityNumber));
    }

    @Override
    public QFilter getOperationRuleFilter(String appId, String entityNumber, String operateKey, Long orgId,
            StringBuilder errorInfo) {
        return copy(operationRules.get(entityNumber + "#" + operateKey));
    }

    @Override
    public QFilter getDataRuleForBdProp(long userId, String appId, MainEntityType entityType, String fieldName,
            String permItemId, List<Long> useOrgIds, Map<String, Object> customParams) {
        return entityType == null ? null : copy(bdPropRules.get(entityType.getName() + "#" + fieldName));
    }
}
