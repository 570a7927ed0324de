/*
 * Describes one sort field of a query scheme: its alias, display name and sort type, with an id
 * created lazily on first read. The sort type is a plain string, meant to hold SORT_TYPE_ASC or
 * SORT_TYPE_DESC.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.SdkPublic;

/**
 * 查询方案排序字段
 *
 */
@SdkPublic
public class QuerySortField implements Serializable {

    private static final long serialVersionUID = 3271441714454998191L;

    public static final String SORT_TYPE_ASC = "asc";

    public static final String SORT_TYPE_DESC = "desc";

    private String id;

    // 字段标识
    String alias;

    // 字段名称
    String displayName;

    // 排序类型:asc | desc
    String sortType;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        // A blank id is replaced by a new global long id in decimal text and kept for later calls.
        if (StringUtils.isBlank(id)) {
            this.id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @SimplePropertyAttribute
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @SimplePropertyAttribute
    public String getSortType() {
        return sortType;
    }

    /**
     * Stores any string as given; nothing here checks it against the two sort constants.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

}
