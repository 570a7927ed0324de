// Stand-in for the permission service interface used for data-dimension and base-data field rules.
package kd.bos.permission.api;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public interface PermissionService {

    DimensionPermOrgResult getAllPermDimObj(long userId, String appId, String entityNumber, String permItemId);

    QFilter getDataRuleForBdProp(long userId, String appId, MainEntityType entityType, String fieldName,
            String permItemId, List<Long> useOrgIds, Map<String, Object> customParams);
}
