/*
 * Builds ORM query filters and organization id lists that limit data to what the user of the
 * current request may see. Most public methods are overload chains that fill in defaults (blank
 * app id, no extra filter, empty order, top -1, a fixed permission item). They end in a worker
 * that resolves the app id through AppMetadataCache and asks ICorePermissionService whether the
 * entity binds view permission. It then queries IOrgService either for the user's authorized
 * business orgs or for every business org of the property's org function. User and current org
 * come from RequestContext, which must be populated. Higher-level builders combine these org
 * filters with data-permission and operation-rule filters.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 根据权限控制条件生成filter工具
 */
@SdkPublic
public class PermissionFilterUtil {
    /**
     * Private so the class is used only through its static methods.
     */
    private PermissionFilterUtil() {
    }

    /**
     * 将{@code List<Long>}数据转化为{@code Set<Long>}
     *
     * @param authOrgs
     * @return
     */
    private static Set<Long> getOrgRangeCondition(List<Long> authOrgs) {
        // Copies the list into a set so duplicate ids collapse before they become an "in" value;
        // for example [7, 7, 9] yields {7, 9}. A null list would throw on iteration, and the only
        // caller checks for null and empty first.
        Set<Long> idSet = new HashSet<>(16);
        for (Long org : authOrgs) {
            idSet.add(org);
        }
        return idSet;
    }

    /**
     * 根据权限范围，查询默认的主业务组织
     *
     * @param bdProp
     * @param entityTypeId
     * @return
     */
    public static QFilter getPermOrgFilter(BasedataProp bdProp, String entityTypeId) {
        // Delegates with an empty app id, which the worker treats as blank and so resolves no
        // business app.
        return getPermOrgFilter(bdProp, entityTypeId, "");
    }

    public static QFilter getPermOrgFilter(BasedataProp bdProp, String entityTypeId, String appId) {
        // Yields a single org rather than a range: the permitted ids are reduced to the current
        // org if present, else the smallest id, else 0. With no permitted orgs the filter becomes
        // property = 0.
        List<Long> mainOrgIds = getMainOrgIds(bdProp, entityTypeId, appId);
        Long defaultOrg = getDefaultMainOrgId(mainOrgIds);
        return new QFilter(bdProp.getName(), "=", defaultOrg);
    }

    /**
     * 获取组织
     *
     * @param basedataProp
     * @return
     */
    public static QFilter getOrgFilter(BasedataProp basedataProp) {
        return getOrgFilter(basedataProp, "");
    }

    public static QFilter getOrgFilter(BasedataProp basedataProp, String appId) {
        QFilter filter = null;
        // Only a main-org property yields a filter; any other basedata property returns null, so
        // callers must handle null. The parent is cast to BillEntityType, so a main-org property
        // is expected to sit on a bill entity.
        boolean isMainOrg = EntityTypeUtil.isMainOrgProp(basedataProp);
        if (isMainOrg) {
            BillEntityType billEntityType = (BillEntityType) basedataProp.getParent();
            String entityId = billEntityType.getName();
            filter = getMainOrgFilter(basedataProp, entityId, appId);
        }
        return filter;
    }

    /**
     * 获取所有有权限的组织
     *
     * @param bdProp
     * @param entityTypeId
     * @return
     */
    public static QFilter getAllPermOrgFilter(BasedataProp bdProp, String entityTypeId) {
        return getAllPermOrgFilter(bdProp, entityTypeId, "");
    }

    public static QFilter getAllPermOrgFilter(BasedataProp bdProp, String entityTypeId, String appId) {
        // Works in two steps: build the org filter, then run it against the property's referenced
        // entity, selecting only the primary key, to get an explicit id list.
        QFilter qFilter = getMainOrgFilter(bdProp, entityTypeId, appId);
        DynamicObjectCollection dynamicObjectCollection = ORM.create().query(bdProp.getComplexType().getName(),
            bdProp.getComplexType().getPrimaryKey().getName(), new QFilter[] {qFilter});
        List<Object> permOrgs = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            // Primary keys are cast to Long, so the referenced entity must use long keys.
            Long orgId = (Long)dynamicObject.getPkValue();
            // Ids are gathered as strings and passed with the referenced type through
            // TypeChange.getRealPkList before the "in" filter on the property name is built.
            permOrgs.add(orgId.toString());
        }
        return new QFilter(bdProp.getName(), "in",
            TypeChange.getRealPkList((DynamicObjectType) bdProp.getComplexType(), permOrgs));
    }

    public static QFilter getMainOrgFilter(BasedataProp bdProp, String entityTypeId) {
        return getMainOrgFilter(bdProp, entityTypeId, "");
    }

    public static QFilter getMainOrgFilter(BasedataProp bdProp, String entityTypeId, String appId) {
        // Defaults are no extra filter, empty order, top -1 and a fixed permission item;
        // getMainOrgIds repeats the same defaults.
        return getMainOrgFilter(bdProp, entityTypeId, appId, (QFilter)null, "", -1, "47150e89000000ac");
    }

    public static QFilter getMainOrgFilter(BasedataProp bdProp, String entityTypeId, String appId, QFilter qFilter,
                                           String orderBy, int top, String permissionItem) {
        // The cast selects the IBasedataField overload, which holds the logic.
        return getMainOrgFilter((IBasedataField)bdProp, entityTypeId, appId, qFilter, orderBy, top, permissionItem);
    }

    public static QFilter getMainOrgFilter(IBasedataField bdProp, String entityTypeId, String appId, QFilter qFilter,
                                           String orderBy, int top, String permissionItem) {
        // A blank app id, or one unknown to AppMetadataCache, leaves bizAppId null; otherwise the
        // cached AppInfo id is used.
        String bizAppId = null;
        if (StringUtils.isNotBlank(appId)) {
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            if (app != null) {
                bizAppId = app.getId();
            }
        }
        ICorePermissionService permissionService =
            ServiceFactory.getService(ICorePermissionService.class);
        // Binding picks the source. When true, orgs come from the user's authorizations for this
        // entity and permission item. When false, the org function alone decides, and qFilter,
        // orderBy, top and the permission item are not used.
        boolean isBinding = permissionService.isBindingViewPerm(entityTypeId);
        // The user id is held as a string in the request context and parsed here; a non-numeric id
        // throws NumberFormatException.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // The cast requires bdProp to be an OrgProp; any other IBasedataField throws
        // ClassCastException.
        String orgFun = ((OrgProp)bdProp).getOrgFunc();
        QFilter orgFilter = null;
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        if (isBinding) {
            List<Long> authOrgs = orgService.getAuthorizedBizOrgIds(userId, orgFun, entityTypeId,
                permissionItem, bizAppId, qFilter, orderBy, top);
            if (authOrgs == null || authOrgs.isEmpty()) {
                // No authorized org is expressed as id = -1, so this branch always returns a
                // filter object instead of an "in" over an empty set.
                orgFilter = new QFilter("id", "=", -1);
            } else {
                // The filter is on the org entity's own "id" field, not on the bill property name,
                // so it suits queries over the org entity itself.
                orgFilter = new QFilter("id", "in", getOrgRangeCondition(authOrgs));
            }
        } else {
            orgFilter = orgService.getBizOrgFilter(orgFun);
        }
        return orgFilter;
    }

    /**
     * 获取用户拥有权限的业务组织(包含主业务组织)
     *
     * @param bdProp
     * @param entityTypeId
     * @return
     */
    public static List<Long> getMainOrgIds(BasedataProp bdProp, String entityTypeId) {
        return getMainOrgIds(bdProp, entityTypeId, "");
    }

    public static List<Long> getMainOrgIds(BasedataProp bdProp, String entityTypeId, String appId) {
        // Same defaults as getMainOrgFilter: no filter, empty order, top -1, fixed permission
        // item.
        return getMainOrgIds(bdProp, entityTypeId, appId, (QFilter)null, "", -1, "47150e89000000ac");
    }

    public static List<Long> getMainOrgIds(BasedataProp bdProp, String entityTypeId, String appId, QFilter qFilter,
                                           String orderBy, int top, String permissionItem) {
        String bizAppId = null;
        if (StringUtils.isNotBlank(appId)) {
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            if (app != null) {
                bizAppId = app.getId();
            }
        }
        ICorePermissionService permissionService =
            ServiceFactory.getService(ICorePermissionService.class);
        boolean isBinding = permissionService.isBindingViewPerm(entityTypeId);
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String orgFun = ((OrgProp)bdProp).getOrgFunc();
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // Unlike getMainOrgFilter, the non-binding branch here still forwards qFilter, orderBy and
        // top to getBizOrgIds. The service's list is returned as is.
        if (isBinding) {
            return orgService.getAuthorizedBizOrgIds(userId, orgFun, entityTypeId, permissionItem,
                bizAppId, qFilter, orderBy, top);
        } else {
            return orgService.getBizOrgIds(orgFun, qFilter, orderBy, top);
        }
    }

    public static DynamicObjectCollection getMainOrgIds(BasedataProp bdProp, String entityTypeId,
        String appId, QFilter qFilter, String selectFields, String orderBy, int top) {
        // Uses the fixed default permission item. The page offset is whatever the parameter object
        // reports through getStart.
        return getMainOrgIds(new GetMainOrgIdsParameter(bdProp, entityTypeId, appId, qFilter, selectFields,
            orderBy, top, "47150e89000000ac"));
    }

    public static DynamicObjectCollection getMainOrgIds(BasedataProp bdProp, String entityTypeId,
        String appId, QFilter qFilter, String selectFields, String orderBy, int top, String permissionItem) {
        return getMainOrgIds(new GetMainOrgIdsParameter(bdProp, entityTypeId, appId, qFilter, selectFields,
            orderBy, top, permissionItem));
    }

    public static DynamicObjectCollection getMainOrgIds(GetMainOrgIdsParameter parameterObject) {
        return getMainOrgIds0(parameterObject);
    }

    private static DynamicObjectCollection getMainOrgIds0(GetMainOrgIdsParameter parameterObject) {
        String bizAppId = null;
        if (StringUtils.isNotBlank(parameterObject.getAppId())) {
            AppInfo app = AppMetadataCache.getAppInfo(parameterObject.getAppId());
            if (app != null) {
                bizAppId = app.getId();
            }
        }
        ICorePermissionService permissionService =
            ServiceFactory.getService(ICorePermissionService.class);
        boolean isBinding = permissionService.isBindingViewPerm(parameterObject.getEntityTypeId());
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // bdProp must be an OrgProp or the cast fails.
        OrgProp mainOrgProp = (OrgProp)parameterObject.getBdProp();
        // 单据组织如果有使用组织方案，就视图列表使用组织方案中的视图来做过滤和排序
        OrgViewSchemeProp orgViewScheme = mainOrgProp.getOrgViewScheme();
        String orgViewSchemeNum = null;
        if (orgViewScheme != null) {
            orgViewSchemeNum = orgViewScheme.getNumber();
        }
        // orgFun ends up as the scheme number when the property has an org view scheme with a
        // non-empty number. Otherwise it is the property's org function, replaced by the number of
        // a default view whose treetype equals it when such a view is found. With no org function
        // it stays the empty string.
        String orgFun = "";
        if (StringUtils.isEmpty(orgViewSchemeNum)) {
            orgFun = mainOrgProp.getOrgFunc();
            if (StringUtils.isNotEmpty(orgFun)) {
                BizViewQueryParam bizViewQueryParam = new BizViewQueryParam();
                bizViewQueryParam.setCustomFilter(new QFilter("treetype", "=", orgFun));
                // Only default views are requested and the first map entry is taken, so if several
                // come back the choice follows the map's iteration order.
                bizViewQueryParam.setOnlyDefault(true);
                Map<Object, DynamicObject> viewObjMap = ServiceFactory.getService(IOrgService.class).getView(bizViewQueryParam);
                if (viewObjMap != null && !viewObjMap.isEmpty()) {
                    orgFun = viewObjMap.entrySet().iterator().next().getValue().getString("number");
                }
            }
        } else {
            orgFun = orgViewSchemeNum;
        }

        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        if (isBinding) {
            // 首页查询时，确保当前组织包含在结果中
            Long currentOrg = RequestContext.get().getOrgId();
            // Start 0 means the first page. Two queries run with the same top: one limited to the
            // current org and one without that limit. The merge appends the current org if the
            // page lacks it. Example: with top 10 and the current org ranked 25th, the first page
            // returns 11 rows with the current org last.
            if (parameterObject.getStart() == 0) {
                QFilter currentOrgFilter = new QFilter("id", "=", currentOrg);
                // Joining the caller's filter means the current org is added only if it also meets
                // that filter.
                currentOrgFilter = currentOrgFilter.and(parameterObject.getqFilter());
                DynamicObjectCollection currentOrgCollection = orgService.getAuthorizedBizOrgs(userId, orgFun,
                    parameterObject.getEntityTypeId(), parameterObject.getPermissionItem(), bizAppId,
                    currentOrgFilter,
                    parameterObject.getSelectFields(), parameterObject.getOrderBy(),
                    parameterObject.getTop());
                DynamicObjectCollection allOrgCollection = orgService.getAuthorizedBizOrgs(userId, orgFun,
                    parameterObject.getEntityTypeId(), parameterObject.getPermissionItem(), bizAppId,
                    parameterObject.getqFilter(),
                    parameterObject.getSelectFields(), parameterObject.getOrderBy(), parameterObject.getTop());
                return mergeCollection(currentOrgCollection, allOrgCollection);
            } else {
                // Later pages pass the start offset and skip the merge, so the current org appears
                // only where the ordering places it.
                return orgService.getAuthorizedBizOrgs(userId, orgFun, parameterObject.getEntityTypeId(),
                    parameterObject.getPermissionItem(), bizAppId, parameterObject.getqFilter(),
                    parameterObject.getSelectFields(), parameterObject.getOrderBy(),parameterObject.getStart(), parameterObject.getTop());
            }
        } else {
            // Mirrors the binding branch but asks getBizOrgs, which takes no user, entity or
            // permission item.
            if (parameterObject.getStart() == 0) {
                // 首页查询时，确保当前组织包含在结果中
                Long currentOrg = RequestContext.get().getOrgId();
                QFilter currentOrgFilter = new QFilter("id", "=", currentOrg);
                currentOrgFilter = currentOrgFilter.and(parameterObject.getqFilter());
                DynamicObjectCollection currentOrgCollection = orgService.getBizOrgs(orgFun, currentOrgFilter,
                    parameterObject.getSelectFields(), parameterObject.getOrderBy(), parameterObject.getTop());
                DynamicObjectCollection allOrgCollection = orgService.getBizOrgs(orgFun, parameterObject.getqFilter(),
                    parameterObject.getSelectFields(), parameterObject.getOrderBy(), parameterObject.getTop());
                return mergeCollection(currentOrgCollection, allOrgCollection);
            } else {
                return orgService.getBizOrgs(orgFun, parameterObject.getqFilter(),
                    parameterObject.getSelectFields(), parameterObject.getOrderBy(), parameterObject.getStart(), parameterObject.getTop());
            }

        }
    }

    /**
     * 将currentOrgCollection的“当前组织”合并到 allOrgCollection
     *
     * @param currentOrgCollection
     * @param allOrgCollection
     * @return
     */
    private static DynamicObjectCollection mergeCollection(DynamicObjectCollection currentOrgCollection,
                                                           DynamicObjectCollection allOrgCollection) {
        // If either side is null or empty, allOrgCollection is returned unchanged; a null all-org
        // result stays null even when the current org was found.
        if (currentOrgCollection == null || currentOrgCollection.isEmpty() || allOrgCollection == null
            || allOrgCollection.isEmpty()) {
            return allOrgCollection;
        } else {
            // Only the first row of currentOrgCollection supplies the id to look for. Ids are
            // compared with equals, so both sides must carry the same boxed type.
            Object currentOrgID = currentOrgCollection.get(0).get("id");
            boolean hasFound = false;
            for (DynamicObject org : allOrgCollection) {
                if (currentOrgID.equals(org.get("id"))) {
                    hasFound = true;
                    break;
                }
            }
            if (!hasFound) {
                // When absent, every row of currentOrgCollection is appended to the end of
                // allOrgCollection, which is changed in place and returned.
                allOrgCollection.addAll(currentOrgCollection);
            }
        }
        return allOrgCollection;
    }

    /**
     * 构造业务组织权限过滤条件
     *
     * @param dataType
     * @param isContainMainOrg
     * @param isNoLimit
     * @param formId
     * @return
     */
    public static QFilter buildPermOrgFilter(MainEntityType dataType, boolean isContainMainOrg, boolean isNoLimit,
        String formId) {
        // Delegates with an empty app id.
        return buildPermOrgFilter(dataType, isContainMainOrg, isNoLimit, formId, "");
    }

    public static QFilter buildPermOrgFilter(MainEntityType dataType, boolean isContainMainOrg, boolean isNoLimit,
        String formId, String appId) {
        QFilter orgFilter = null;
        MainOrgProp mainOrgProp = getMainOrgProp(dataType);
        if (mainOrgProp != null) {
            // With a main org, isContainMainOrg true and isNoLimit false give one default org
            // (property = id). Any other combination gives an "in" over all permitted orgs. Types
            // without a main-org property give null.
            if (isContainMainOrg && !isNoLimit) {
                orgFilter = PermissionFilterUtil.getPermOrgFilter(mainOrgProp, formId, appId);
            } else {
                orgFilter = PermissionFilterUtil.getAllPermOrgFilter(mainOrgProp, formId, appId);
            }
        }
        return orgFilter;
    }

    public static List<Long> getMainOrgIds(MainEntityType dataType, String entityTypeId) {
        return getMainOrgIds(dataType, entityTypeId, "");
    }

    public static List<Long> getMainOrgIds(MainEntityType dataType, String entityTypeId, String appId) {
        // Defaults are no filter, empty order and top -1.
        return getMainOrgIds(dataType, entityTypeId, appId, null, "", -1);
    }

    public static List<Long> getMainOrgIds(MainEntityType dataType, String entityTypeId, String appId, QFilter qFilter,
                                           String orderBy, int top) {
        MainOrgProp mainOrgProp = getMainOrgProp(dataType);
        if (mainOrgProp != null) {
            return getMainOrgIds(mainOrgProp, entityTypeId, appId, qFilter, orderBy, top, "47150e89000000ac");
        }
        // Returns a new empty list, not null, when the type has no main-org property.
        return new ArrayList<>();
    }

    public static MainOrgProp getMainOrgProp(MainEntityType dataType) {
        // Only bill entity types can supply a main org here; every other MainEntityType, and a
        // bill without one, yields null.
        if (dataType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType)dataType;
            MainOrgProp mainOrgProp = billEntityType.getMainOrgProperty();
            if (mainOrgProp != null) {
                return mainOrgProp;
            }
        }
        return null;
    }

    /**
     * Example: with ids [105, 101, 203], current org 203 gives 203 and current org 300 gives 101.
     * A null or empty list gives 0. The list must not hold null ids, because each id is
     * unboxed in the comparison.
     */
    public static Long getDefaultMainOrgId(List<Long> mainOrgIds) {
        Long curOrgId = RequestContext.get().getOrgId();
        Long defaultOrg;
        Long minOrgId = null;
        boolean curOrgHasPerm = false;
        if (mainOrgIds != null && !mainOrgIds.isEmpty()) {
            // Seeding with the first element lets the loop find the minimum without a sentinel
            // value.
            minOrgId = mainOrgIds.get(0);
            for (Long mainOrgId : mainOrgIds) {
                if (mainOrgId < minOrgId) {
                    minOrgId = mainOrgId;
                }
                // A null current org never equals a list id, so in that case the smallest id is
                // chosen.
                if (mainOrgId.equals(curOrgId)) {
                    curOrgHasPerm = true;
                }
            }
        }
        if (curOrgHasPerm) {
            defaultOrg = curOrgId;
        } else if (minOrgId != null) {
            defaultOrg = minOrgId;
        } else {
            defaultOrg = 0L;
        }
        return defaultOrg;
    }

    /**
     * 获取审核数据过滤条件
     *
     * @param type
     * @return
     */
    public static QFilter getApprovedFilter(EntityType type) {
        QFilter qFilter = null;
        // Only a basedata type whose configured bill status field exists and is not marked
        // DB-ignored gets a filter, comparing that field with the literal "C". All other types
        // return null.
        if (type instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType)type;
            if (StringUtils.isNotBlank(basedataEntityType.getBillStatus())) {
                IDataEntityProperty billStatusProp = basedataEntityType.findProperty(basedataEntityType.getBillStatus());
                if (billStatusProp != null && !billStatusProp.isDbIgnore()) {
                    qFilter = new QFilter(basedataEntityType.getBillStatus(), "=", "C");
                }
            }
        }
        return qFilter;
    }

    /**
     * 获取使用中数据过滤条件
     *
     * @param type
     * @return
     */
    public static QFilter getUsedFilter(EntityType type) {
        QFilter qFilter = null;
        IDataEntityProperty enableProp = type.findProperty("enable");
        // A filter enable = "1" is built only when the type has a property named "enable" that is
        // a BillStatusProp with a non-blank alias; otherwise null.
        if (enableProp instanceof BillStatusProp && StringUtils.isNotBlank(enableProp.getAlias())) {
            qFilter = new QFilter("enable", "=", "1");
        }
        return qFilter;
    }

    /**
     * 根据操作权限的条件业务规则返回过滤条件
     *
     * @param appId       业务应用
     * @param entityNmber 实体名称
     * @param operateKey  权限点
     * @param timeService 时间服务对象
     * @param userService 用户服务对象
     * @return 过滤条件列表，无过滤条件时为空列表
     */
    public static List<QFilter> getSpecialDataPermFilter(String appId, String entityNmber, String operateKey, ITimeService timeService,
                                                         IUserService userService) {
        // A fresh StringBuilder is passed and then discarded, so any error text written into it
        // does not reach this caller.
        StringBuilder errorInfo = new StringBuilder();
        return getSpecialDataPermFilter(appId, entityNmber, operateKey, timeService, userService, errorInfo);
    }

    public static List<QFilter> getSpecialDataPermFilter(String appId, String entityNmber, String operateKey, ITimeService timeService,
                                                         IUserService userService, StringBuilder errorInfo) {
        QFilter qFilter =
            getSpecialDataPermissionFilter(appId, entityNmber, operateKey, timeService, userService, errorInfo, null);
        List<QFilter> resultList = new ArrayList<>();
        if (qFilter != null) {
            resultList.add(qFilter);
        }
        return resultList;
    }

    /**
     * 根据操作权限的条件业务规则返回过滤条件
     *
     * @param appId       业务应用
     * @param entityNmber 实体名称
     * @param operateKey  权限点
     * @param timeService 时间服务对象
     * @param userService 用户服务对象
     * @return QFilter 返回Qfilter，会根据情况是否返回null
     */
    @Deprecated
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey, ITimeService timeService,
                                                         IUserService userService) {
        StringBuilder errorInfo = new StringBuilder();
        // Delegates with a throwaway error buffer and a null orgId.
        return getSpecialDataPermissionFilter(appId, entityNmber, operateKey, timeService, userService, errorInfo, null);
    }

    /**
     * 根据操作权限的条件业务规则返回过滤条件
     *
     * @param appId       业务应用
     * @param entityNmber 实体名称
     * @param operateKey  权限点
     * @return QFilter 返回Qfilter，会根据情况是否返回null
     */
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey) {
        StringBuilder errorInfo = new StringBuilder();
        // Uses the private overload, which takes no time or user service, with a throwaway error
        // buffer and a null orgId.
        return getSpecialDataPermissionFilter(appId, entityNmber, operateKey, errorInfo, null);
    }

    /**
     * 根据操作权限的条件业务规则返回过滤条件
     *
     * @param appId       业务应用
     * @param entityNmber 实体名称
     * @param operateKey  权限点
     * @param timeService 时间服务对象
     * @param userService 用户服务对象
     * @param errorInfo   错误提示标记
     * @return QFilter 返回Qfilter，会根据情况是否返回null
     */
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey, ITimeService timeService,
                                                         IUserService userService, StringBuilder errorInfo) {
        // orgId is passed as null.
        return getSpecialDataPermissionFilter(appId, entityNmber, operateKey, timeService, userService, errorInfo, null);
    }

    /**
     * 根据操作权限的条件业务规则返回过滤条件
     *
     * @param appId       业务应用
     * @param entityNmber 实体名称
     * @param operateKey  权限点
     * @param errorInfo   错误提示标记
     * @param orgId       权限运行orgId
     * @return QFilter 返回Qfilter，会根据情况是否返回null
     */
    @Deprecated
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey, ITimeService timeService,
                                                         IUserService userService, StringBuilder errorInfo, Long orgId) {
        // timeService and userService are accepted but not used. The result is the permission
        // service's operation rule filter for the resolved app id, entity, operation key and
        // orgId, with errorInfo handed to it.
        ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
        String bizAppId = null;
        if (StringUtils.isNotBlank(appId)) {
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            if (app != null) {
                bizAppId = app.getId();
            }
        }
        QFilter resultFilter =
            permissionService.getOperationRuleFilter(bizAppId, entityNmber, operateKey, orgId, errorInfo);
        return resultFilter;
    }

    /**
     * 根据操作权限的条件业务规则返回过滤条件
     *
     * @param appId       业务应用
     * @param entityNmber 实体名称
     * @param operateKey  权限点
     * @param errorInfo   错误提示标记
     * @param orgId       权限运行orgId
     * @return QFilter 返回Qfilter，会根据情况是否返回null
     */
    private static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey,
                                                          StringBuilder errorInfo, Long orgId) {
        // Same lookup as the deprecated overload, without the unused service parameters.
        ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
        String bizAppId = null;
        if (StringUtils.isNotBlank(appId)) {
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            if (app != null) {
                bizAppId = app.getId();
            }
        }
        return permissionService.getOperationRuleFilter(bizAppId, entityNmber, operateKey, orgId, errorInfo);
    }

    /***
     *  获取QFilter集合
     *
     * @param mainEntityType
     * @param isIsolationOrg
     * @param appId
     * @param timeService
     * @param userService
     * @return
     */
    public static List<QFilter> getListPermissionFilters(MainEntityType mainEntityType, boolean isIsolationOrg,
                                                         String appId, ITimeService timeService,
                                                         IUserService userService) {
        // Result order is the optional isolation-org filter, then the data-permission filter, then
        // the "view" operation rule filter. Entries are added as returned, with no null check,
        // unlike getSpecialDataPermFilter, which drops a null rule filter.
        List<QFilter> qFilters = new ArrayList<>();
        MainOrgProp mainOrgProp;
        mainOrgProp = PermissionFilterUtil.getMainOrgProp(mainEntityType);
        if (isIsolationOrg && mainOrgProp != null) {
            // Org isolation is applied only when requested and the type has a main-org property.
            qFilters.add(PermissionFilterUtil.getAllPermOrgFilter(mainOrgProp, mainEntityType.getName(), appId));
        }
        ICorePermissionService permissionService =
            ServiceFactory.getService(ICorePermissionService.class);
        // The app id is forwarded only when it resolves in AppMetadataCache; otherwise null is
        // passed. The user id comes from userService, not from RequestContext.
        if (StringUtils.isNotBlank(appId) && AppMetadataCache.getAppInfo(appId) != null) {
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            qFilters.add(permissionService.getDataPermission(userService.getCurrentUserId(), app.getId(),
                mainEntityType.getName()));
        } else {
            qFilters.add(permissionService.getDataPermission(userService.getCurrentUserId(), null,
                mainEntityType.getName()));
        }
        // Goes through the deprecated overload, which ignores timeService and userService.
        qFilters.add(PermissionFilterUtil.getSpecialDataPermissionFilter(appId, mainEntityType.getName(), "view",
            timeService, userService));
        return qFilters;
    }

    public static List<QFilter> getListPermissionFilters(MainEntityType mainEntityType, boolean isIsolationOrg,
                                                         String appId, ITimeService timeService,
                                                         IUserService userService, Long orgId) {
        List<QFilter> qFilters = new ArrayList<>();
        String entityNum = mainEntityType.getName();
        IBaseDataService basedataServ = (IBaseDataService) ServiceFactory.getService(IBaseDataService.class);
        // Boolean.TRUE.equals treats a null answer as no control, which leads to the isolation-org
        // branch.
        Boolean checkBaseDataCtrl = ((IBaseDataService) ServiceFactory.getService(IBaseDataService.class))
            .checkBaseDataCtrl(entityNum);
        // 附加基础资料管控条件，即过滤出当前组织能查看的
        if (Boolean.TRUE.equals(checkBaseDataCtrl)) {
            // A null or 0 orgId falls back to the request's current org. The base data filter then
            // replaces the isolation-org filter entirely.
            if (orgId == null || orgId == 0L) {
                orgId = RequestContext.get().getOrgId();
            }
            qFilters.add(basedataServ.getBaseDataFilter(entityNum, orgId));
        } else {
            // 不用集成基础资料控制时
            MainOrgProp mainOrgProp = PermissionFilterUtil.getMainOrgProp(mainEntityType);
            // Without base data control this matches the five-argument overload: isolation adds
            // all permitted main orgs.
            if (isIsolationOrg && mainOrgProp != null) {
                qFilters.add(PermissionFilterUtil.getAllPermOrgFilter(mainOrgProp, mainEntityType.getName(), appId));
            }
        }
        ICorePermissionService permissionService =
            ServiceFactory.getService(ICorePermissionService.class);
        // The data-permission and "view" rule filters follow exactly as in the overload above.
        if (StringUtils.isNotBlank(appId) && AppMetadataCache.getAppInfo(appId) != null) {
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            qFilters.add(permissionService.getDataPermission(userService.getCurrentUserId(), app.getId(),
                mainEntityType.getName()));
        } else {
            qFilters.add(permissionService.getDataPermission(userService.getCurrentUserId(), null,
                mainEntityType.getName()));
        }
        qFilters.add(PermissionFilterUtil.getSpecialDataPermissionFilter(appId, mainEntityType.getName(), "view",
            timeService, userService));
        return qFilters;
    }

}
