// Stand-in for the platform's base-data control service: per entity under control (as a caller sets it), the orgs
// whose base data each using org may see; the filters are on the base data's "createorg".
package kd.bos.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceImpl implements IBaseDataService {
    /** entity -> using org -> the create orgs whose base data it may use. */
    private final Map<String, Map<Long, Set<Long>>> useOrgs = new ConcurrentHashMap<>();

    /** Puts the entity under base-data control; the using org sees the data created by these orgs. */
    public void setUseOrgs(String entityId, long useOrgId, Set<Long> createOrgIds) {
        useOrgs.computeIfAbsent(entityId, k -> new ConcurrentHashMap<>()).put(useOrgId, new TreeSet<>(createOrgIds));
    }

    /** Takes the entity out of base-data control. */
    public void removeControl(String entityId) {
        useOrgs.remove(entityId);
    }

    @Override
    public Boolean checkBaseDataCtrl(String entityID) {
        return useOrgs.containsKey(entityID);
    }

    /** Null when the entity is not under control. */
    @Override
    public QFilter getBaseDataFilter(String entityID, Long orgID) {
        Map<Long, Set<Long>> byOrg = useOrgs.get(entityID);
        return byOrg == null ? null : new QFilter("createorg", "in", new ArrayList<>(byOrg.getOrDefault(orgID, Set.of())));
    }

    /** The control filter of the org AND the caller's filter (either may be missing). */
    @Override
    public QFilter getLookUpListFilter(String entityId, Long orgId, QFilter customFilter) {
        QFilter filter = getBaseDataFilter(entityId, orgId);
        if (filter == null || customFilter == null) {
            return filter == null ? customFilter : filter;
        }
        return filter.and(customFilter.copy());
    }

    // The members below (base-data storage and events) are not called in this module.
    private static UnsupportedOperationException none() {
        return new UnsupportedOperationException("base-data storage is not part of this stand-in");
    }

    @Override public DynamicObjectCollection queryBaseData(String entityID, Long orgID, QFilter filter, String selectFields) { throw none(); }
    @Override public void refreshBaseDataUseRange(String entityID, List<Long> verifyOrgs) { throw none(); }
    @Override public void handleDisable(String entityID, DynamicObject[] objs) { throw none(); }
    @Override public void baseDataAssignHandler(DynamicObject dataInfo, Long assignOrgID, Long orgID) { throw none(); }
    @Override public void baseDataAddnewHandler(DynamicObject dataInfo, Long orgID) { throw none(); }
    @Override public void baseDataAddnewHandler(DynamicObject[] datas) { throw none(); }
    @Override public void baseDataOrgChangeHandler(DynamicObject dataInfo) { throw none(); }
    @Override public void baseDataSubmitHandler(DynamicObject dataInfo, Long orgID) { throw none(); }
    @Override public void baseDataAuditHandler(DynamicObject dataInfo, Long orgID) { throw none(); }
    @Override public void baseDataCtrlChangeHandler(DynamicObject dataAssign) { throw none(); }
    @Override public void baseDataCtrlChangeHandler(List<DynamicObject> dataAssignList) { throw none(); }
    @Override public void clearCache(DynamicObject obj) { throw none(); }
    @Override public void baseDataDeleteHandler(DynamicObject[] deletedObjs) { throw none(); }
    @Override public void baseDataDeleteHandler(DynamicObject deletedObj, Long orgID) { throw none(); }
    @Override public void orgAddnewHandler(Long orgID) { throw none(); }
    @Override public void orgAddnewHandler(Long orgId, List<Long> orgFid) { throw none(); }
    @Override public void handleManageOrg(DynamicObject orgObj) { throw none(); }
    @Override public void saveBaseDataExc(DynamicObject bdObj, Long submitOrg, Long creatOrg, List<Long> useOrgs) { throw none(); }
}
