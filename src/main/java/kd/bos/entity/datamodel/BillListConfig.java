/*
 * Carries one list setting, whether selecting all rows fetches only primary keys, with a plain
 * setter and a setter that returns the same object.
 */
package kd.bos.entity.datamodel;

import java.io.Serializable;

/**
 * 单据列表的配置信息
 */
public final class BillListConfig implements Serializable {

    public static final String BillListConfigKey = "list_billlistconfig";

    /**
     * 全选行时是否仅获取PK字段
     */
    private boolean isOnlyPK4SelectedAllRows;

    public boolean isOnlyPK4SelectedAllRows() {
        return isOnlyPK4SelectedAllRows;
    }

    public void setOnlyPK4SelectedAllRows(boolean onlyPK4SelectedAllRows) {
        this.isOnlyPK4SelectedAllRows = onlyPK4SelectedAllRows;
    }

    /**
     * 设置全选行时是否仅获取PK字段，并返回当前配置
     * @param onlyPK4SelectedAllRows true、false
     */
    public BillListConfig setOnlyPK4SelectedAllRowsWithThis(boolean onlyPK4SelectedAllRows) {
        // Returning this lets callers set the flag inline, as in new
        // BillListConfig().setOnlyPK4SelectedAllRowsWithThis(true).
        this.isOnlyPK4SelectedAllRows = onlyPK4SelectedAllRows;
        return this;
    }
}
