// Stand-in for the platform's data-entity layer: paging information of an entry (rows loaded page by page).
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class EntryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int startRowIndex;
    private int rowCount;

    public int getStartRowIndex() {
        return startRowIndex;
    }

    public void setStartRowIndex(int startRowIndex) {
        this.startRowIndex = startRowIndex;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
