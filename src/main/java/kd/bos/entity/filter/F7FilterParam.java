/*
 * Carries the data-filter options of a base-data F7 lookup: the entity id given to the
 * constructor, an entity type set afterwards, and two flags read back by isEnable and isShowUsed.
 */
package kd.bos.entity.filter;

import kd.bos.entity.BasedataEntityType;

/**
 * 基础资料 F7 的数据过滤参数：实体（或实体编码）、是否只显示已审核、是否只显示可用。
 */
public class F7FilterParam {

    /**
     * Null until setEntityType is called; the constructor sets only the id and the two flags.
     */
    private BasedataEntityType entityType;
    private String entityId;
    private boolean enable = true;
    private boolean showUsed = true;

    public F7FilterParam(String entityId, boolean enable, boolean showUsed) {
        this.entityId = entityId;
        this.enable = enable;
        this.showUsed = showUsed;
    }

    public BasedataEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(BasedataEntityType entityType) {
        this.entityType = entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    /** Only approved data (billstatus = 'C'). */
    public boolean isEnable() {
        return enable;
    }

    /** Only data in use (enable = '1'). */
    public boolean isShowUsed() {
        return showUsed;
    }
}
