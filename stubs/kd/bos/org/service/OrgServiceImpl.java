// Stand-in for the org service, computing from caller-set state: which orgs carry each business function (org
// function code or view number) and (through PermissionServiceImpl's grants) which orgs a user may use. Org rows
// are read through the ORM from entity "bos_org" (the root: the org without a parent), views from
// "bos_org_viewschema" (number, treetype, isdefault).
package kd.bos.org.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.service.ServiceFactory;

public class OrgServiceImpl implements IOrgService {

    public static final String ORG_ENTITY = "bos_org";
    public static final String VIEW_ENTITY = "bos_org_viewschema";
    /** function code or view number -> org ids carrying it. */
    private final Map<String, Set<Long>> functionOrgs = new ConcurrentHashMap<>();

    /** The orgs that carry the business function (an org function code such as "01", or a view number). */
    public void setFunctionOrgs(String orgFunc, Set<Long> orgIds) {
        functionOrgs.put(orgFunc, Collections.unmodifiableSet(new TreeSet<>(orgIds)));
    }

    /** The org without a parent (the lowest id of several); 0 when there is none. */
    @Override
    public long getRootOrgId() {
        List<Long> roots = ids(query("id", QFilter.isNull("parent").or(new QFilter("parent", "=", 0L)), "id"));
        return roots.isEmpty() ? 0L : roots.get(0);
    }

    private Set<Long> orgsOf(String orgFunc) {
        return functionOrgs.getOrDefault(orgFunc == null ? "" : orgFunc, Set.of());
    }

    @Override
    public QFilter getBizOrgFilter(String orgFunc) {
        return new QFilter("id", "in", new ArrayList<>(orgsOf(orgFunc)));
    }

    @Override
    public DynamicObject getBizOrg(long orgId, String orgFunc) {
        if (!orgsOf(orgFunc).contains(orgId)) {
            return null;
        }
        DynamicObjectCollection rows = query("id,number,name", new QFilter("id", "=", orgId), null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public List<Long> getBizOrgIds(String orgFunc, QFilter qFilter, String orderBy, int top) {
        return ids(getBizOrgs(orgFunc, qFilter, "id", orderBy, top));
    }

    @Override
    public DynamicObjectCollection getBizOrgs(String orgFunc, QFilter qFilter, String selectFields, String orderBy,
            int top) {
        return getBizOrgs(orgFunc, qFilter, selectFields, orderBy, 0, top);
    }

    @Override
    public DynamicObjectCollection getBizOrgs(String orgFunc, QFilter qFilter, String selectFields, String orderBy,
            int start, int top) {
        return page(query(selectFields, restrict(orgsOf(orgFunc), qFilter), orderBy), start, top);
    }

    @Override
    public List<Long> getAuthorizedBizOrgIds(long userId, String orgFunc, String entityTypeId, String permissionItem,
            String appId, QFilter qFilter, String orderBy, int top) {
        return ids(getAuthorizedBizOrgs(userId, orgFunc, entityTypeId, permissionItem, appId, qFilter, "id", orderBy,
                top));
    }

    @Override
    public DynamicObjectCollection getAuthorizedBizOrgs(long userId, String orgFunc, String entityTypeId,
            String permissionItem, String appId, QFilter qFilter, String selectFields, String orderBy, int top) {
        return getAuthorizedBizOrgs(userId, orgFunc, entityTypeId, permissionItem, appId, qFilter, selectFields,
                orderBy, 0, top);
    }

    /** The orgs of the function that the user may use for the entity (ICorePermissionService.getAllPermOrgs). */
    @Override
    public DynamicObjectCollection getAuthorizedBizOrgs(long userId, String orgFunc, String entityTypeId,
            String permissionItem, String appId, QFilter qFilter, String selectFields, String orderBy, int start,
            int top) {
        HasPermOrgResult perm = ServiceFactory.getService(ICorePermissionService.class).getAllPermOrgs(userId, appId,
                entityTypeId, permissionItem);
        Set<Long> orgs = orgsOf(orgFunc);
        if (!perm.hasAllOrgPerm()) {
            orgs = new TreeSet<>(orgs);
            orgs.retainAll(perm.getHasPermOrgs());
        }
        return page(query(selectFields, restrict(orgs, qFilter), orderBy), start, top);
    }

    @Override
    public Map<Object, DynamicObject> getView(BizViewQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getCustomFilter() != null) {
            filters.add(param.getCustomFilter());
        }
        if (param.isOnlyDefault()) {
            filters.add(new QFilter("isdefault", "=", "1"));
        }
        Map<Object, DynamicObject> views = new LinkedHashMap<>();
        for (DynamicObject view : ORM.create().query(VIEW_ENTITY, "id,number,treetype,isdefault",
                filters.toArray(new QFilter[0]), "number")) {
            views.put(view.get("id"), view);
        }
        return views;
    }

    /** The given orgs that carry the view's (function's) duty, in the given order. */
    @Override
    public List<Long> filterOrgDuty(List<Long> orgIds, String viewNumber) {
        List<Long> result = new ArrayList<>();
        Set<Long> duty = orgsOf(viewNumber);
        for (Long id : orgIds) {
            if (duty.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    private static QFilter restrict(Set<Long> orgIds, QFilter qFilter) {
        QFilter filter = new QFilter("id", "in", new ArrayList<>(orgIds));
        return qFilter == null ? filter : filter.and(qFilter.copy());
    }

    private static DynamicObjectCollection query(String selectFields, QFilter filter, String orderBy) {
        String fields = selectFields == null || selectFields.trim().isEmpty() ? "id" : selectFields;
        return ORM.create().query(ORG_ENTITY, fields, new QFilter[]{filter}, orderBy);
    }

    /** Rows start .. start+top-1 (top <= 0: all from start). */
    private static DynamicObjectCollection page(DynamicObjectCollection rows, int start, int top) {
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = top <= 0 ? rows.size() : Math.min(rows.size(), from + top);
        if (from == 0 && to == rows.size()) {
            return rows;
        }
        return new DynamicObjectCollection(rows.getDynamicObjectType(), null, new ArrayList<>(rows.subList(from, to)));
    }

    private static List<Long> ids(DynamicObjectCollection rows) {
        List<Long> ids = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            ids.add(((Number) row.get("id")).longValue());
        }
        return ids;
    }
}
