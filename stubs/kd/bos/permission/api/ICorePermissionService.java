// Stand-in for the core permission service interface: org permission, data rules, operation rules.
package kd.bos.permission.api;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface ICorePermissionService {

    boolean isBindingViewPerm(String entityNumber);

    boolean isBindingAddNewPerm(String entityNumber);

    int checkPermission(long userId, long orgId, String appId, String entityNumber, String permItemId);

    HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId);

    HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityNumber, String permItemId);

    QFilter getDataPermission(long userId, String appId, String entityNumber);

    QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams);

    QFilter getOperationRuleFilter(String appId, String entityNumber, String operateKey, Long orgId,
            StringBuilder errorInfo);
}
