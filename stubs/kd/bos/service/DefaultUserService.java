// Stand-in for the default user service: the current user id from RequestContext. The other members
// (departments, company, settings, user rows) are not called in this module.
package kd.bos.service;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DefaultUserService implements IUserService {

    @Override
    public long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    private static UnsupportedOperationException none() {
        return new UnsupportedOperationException("user departments, company and settings are not part of this stand-in");
    }

    /**
     * Every member from here on throws UnsupportedOperationException in this stub, while the
     * platform's user service returns the user's departments, company and settings, and stores
     * settings.
     */
    @Override public List<Long> getCurrentUserInchargeDept(long uid) { throw none(); }
    @Override public List<Long> getCurrentUserInchargeDepts(long uid) { throw none(); }
    @Override public List<Long> getCurrentUserDept(long uid) { throw none(); }
    @Override public List<Long> getCurrentUserDepts(long uid) { throw none(); }
    @Override public void setSetting(long userid, String key, String value) { throw none(); }
    @Override public DynamicObject getCurrentUser(String tenantId) { throw none(); }
    @Override public DynamicObjectCollection getCurrentUserInchargeDeptCollection(String tenantId) { throw none(); }
    @Override public DynamicObjectCollection getCurrentUserInchargeDeptsCollection(String tenantId) { throw none(); }
    @Override public DynamicObjectCollection getCurrentUserDeptCollection(String tenantId) { throw none(); }
    @Override public DynamicObjectCollection getCurrentUserDeptsCollection(String tenantId) { throw none(); }
    @Override public Map<String, Object> getCurrentUserCompany() { throw none(); }
}
