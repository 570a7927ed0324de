// Stand-in for the default user service: the current user from RequestContext; departments, in-charge departments,
// company and settings from caller-set state; user and department rows read through the ORM ("bos_user", "bos_org").
package kd.bos.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DefaultUserService implements IUserService {

    private static final Map<Long, List<Long>> DEPTS = new ConcurrentHashMap<>();
    private static final Map<Long, List<Long>> INCHARGE_DEPTS = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> COMPANIES = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, String>> SETTINGS = new ConcurrentHashMap<>();

    /** The departments of the user (the first is the main one) and those the user is in charge of. */
    public static void setUserDepts(long userId, List<Long> depts, List<Long> inchargeDepts) {
        DEPTS.put(userId, new ArrayList<>(depts));
        INCHARGE_DEPTS.put(userId, new ArrayList<>(inchargeDepts));
    }

    /** The company of the user, e.g. {id, number, name}. */
    public static void setUserCompany(long userId, Map<String, Object> company) {
        COMPANIES.put(userId, new HashMap<>(company));
    }

    public static String getSetting(long userId, String key) {
        return SETTINGS.getOrDefault(userId, Map.of()).get(key);
    }

    @Override
    public long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    private static List<Long> main(List<Long> list) {
        return list.isEmpty() ? new ArrayList<>() : new ArrayList<>(list.subList(0, 1));
    }

    @Override
    public List<Long> getCurrentUserInchargeDept(long uid) {
        return main(INCHARGE_DEPTS.getOrDefault(uid, List.of()));
    }

    @Override
    public List<Long> getCurrentUserInchargeDepts(long uid) {
        return new ArrayList<>(INCHARGE_DEPTS.getOrDefault(uid, List.of()));
    }

    @Override
    public List<Long> getCurrentUserDept(long uid) {
        return main(DEPTS.getOrDefault(uid, List.of()));
    }

    @Override
    public List<Long> getCurrentUserDepts(long uid) {
        return new ArrayList<>(DEPTS.getOrDefault(uid, List.of()));
    }

    @Override
    public void setSetting(long userid, String key, String value) {
        SETTINGS.computeIfAbsent(userid, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    @Override
    public DynamicObject getCurrentUser(String tenantId) {
        DynamicObjectCollection rows = ORM.create().query("bos_user", "id,number,name",
                new QFilter[]{new QFilter("id", "=", getCurrentUserId())}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static DynamicObjectCollection orgs(List<Long> ids) {
        return ORM.create().query("bos_org", "id,number,name", new QFilter[]{new QFilter("id", "in", ids)}, "number");
    }

    @Override
    public DynamicObjectCollection getCurrentUserInchargeDeptCollection(String tenantId) {
        return orgs(getCurrentUserInchargeDept(getCurrentUserId()));
    }

    @Override
    public DynamicObjectCollection getCurrentUserInchargeDeptsCollection(String tenantId) {
        return orgs(getCurrentUserInchargeDepts(getCurrentUserId()));
    }

    @Override
    public DynamicObjectCollection getCurrentUserDeptCollection(String tenantId) {
        return orgs(getCurrentUserDept(getCurrentUserId()));
    }

    @Override
    public DynamicObjectCollection getCurrentUserDeptsCollection(String tenantId) {
        return orgs(getCurrentUserDepts(getCurrentUserId()));
    }

    @Override
    public Map<String, Object> getCurrentUserCompany() {
        return new HashMap<>(COMPANIES.getOrDefault(getCurrentUserId(), Map.of()));
    }
}
