/*
 * Immutable request for the main organizations the user has permission on, read a page at a time:
 * the base-data property, entity type id, app id, a QFilter, select fields, order-by text, paging
 * bounds and the permission item. Every field is set once by a constructor and only read back
 * through getters.
 */
package kd.bos.entity.filter;

import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * 取有权主组织（分页）的参数。
 */
public class GetMainOrgIdsParameter {

    private final BasedataProp bdProp;
    private final String entityTypeId;
    private final String appId;
    private final QFilter qFilter;
    private final String selectFields;
    private final String orderBy;
    /**
     * start and top bound the page that is read; neither is range-checked, so a negative or zero
     * value is passed on as given.
     */
    private final int start;
    private final int top;
    private final String permissionItem;

    public GetMainOrgIdsParameter(BasedataProp bdProp, String entityTypeId, String appId, QFilter qFilter,
            String selectFields, String orderBy, int top, String permissionItem) {
        // Shorter form for the first page: start is passed as 0 and every other argument is
        // forwarded unchanged.
        this(bdProp, entityTypeId, appId, qFilter, selectFields, orderBy, 0, top, permissionItem);
    }

    public GetMainOrgIdsParameter(BasedataProp bdProp, String entityTypeId, String appId, QFilter qFilter,
            String selectFields, String orderBy, int start, int top, String permissionItem) {
        this.bdProp = bdProp;
        this.entityTypeId = entityTypeId;
        this.appId = appId;
        this.qFilter = qFilter;
        this.selectFields = selectFields;
        this.orderBy = orderBy;
        this.start = start;
        this.top = top;
        this.permissionItem = permissionItem;
    }

    public BasedataProp getBdProp() {
        return bdProp;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getAppId() {
        return appId;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public int getStart() {
        return start;
    }

    public int getTop() {
        return top;
    }

    public String getPermissionItem() {
        return permissionItem;
    }
}
