// Stand-in for the base-data filter builder: the lookup filters of a base-data field, put together from the
// module's own FilterUtil / PermissionFilterUtil and the permission service stand-ins.
package kd.bos.base;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public final class BasedataQFilterBuilder {

    /** The view permission item; its operation rule is the "view" rule. */
    private static final String ITEM_VIEW = "47150e89000000ac";

    private BasedataQFilterBuilder() {
    }

    /** The operation-rule filter of the permission item's operation ("view" for the view item), or null. */
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityNumber, String permissionItem) {
        String operateKey = ITEM_VIEW.equals(permissionItem) ? "view" : permissionItem;
        return PermissionFilterUtil.getSpecialDataPermissionFilter(appId, entityNumber, operateKey);
    }

    public static List<QFilter> getBaseDataPropertyQFilters(IDataModel model, String entityNumber,
            IBasedataField field, String appId, String permissionItem) {
        return FilterUtil.buildBaseDataPropertyQFilters(model, entityNumber, field, appId, permissionItem);
    }

    /** The current user's data rule for the base-data field of the entity, or null. */
    public static QFilter getDataRuleForBdProp(String appId, String entityTypeId, String fieldName,
            String permissionItem, Map<String, Object> customParam) {
        return ServiceFactory.getService(PermissionService.class).getDataRuleForBdProp(
                RequestContext.get().getCurrUserId(), appId, EntityMetadataCache.getDataEntityType(entityTypeId),
                fieldName, permissionItem, null, customParam);
    }
}
