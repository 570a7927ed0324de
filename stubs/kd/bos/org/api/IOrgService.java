// Stand-in for the org service interface: business orgs by function (and view), per-user authorised orgs.
package kd.bos.org.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.orm.query.QFilter;

public interface IOrgService {

    long getRootOrgId();

    DynamicObject getBizOrg(long orgId, String orgFunc);

    QFilter getBizOrgFilter(String orgFunc);

    List<Long> getBizOrgIds(String orgFunc, QFilter qFilter, String orderBy, int top);

    DynamicObjectCollection getBizOrgs(String orgFunc, QFilter qFilter, String selectFields, String orderBy, int top);

    DynamicObjectCollection getBizOrgs(String orgFunc, QFilter qFilter, String selectFields, String orderBy, int start,
            int top);

    List<Long> getAuthorizedBizOrgIds(long userId, String orgFunc, String entityTypeId, String permissionItem,
            String appId, QFilter qFilter, String orderBy, int top);

    DynamicObjectCollection getAuthorizedBizOrgs(long userId, String orgFunc, String entityTypeId, String permissionItem,
            String appId, QFilter qFilter, String selectFields, String orderBy, int top);

    DynamicObjectCollection getAuthorizedBizOrgs(long userId, String orgFunc, String entityTypeId, String permissionItem,
            String appId, QFilter qFilter, String selectFields, String orderBy, int start, int top);

    Map<Object, DynamicObject> getView(BizViewQueryParam param);

    List<Long> filterOrgDuty(List<Long> orgIds, String viewNumber);
}
