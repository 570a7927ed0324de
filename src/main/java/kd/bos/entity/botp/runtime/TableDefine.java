package kd.bos.entity.botp.runtime;

import java.io.Serializable;

/**
 * Runtime definition of an entity's table, as the metadata service gives it (JSON): the table id
 * and number, and the entity number and entity key it belongs to.
 */
public class TableDefine implements Serializable {
    private static final long serialVersionUID = 1418230785426302711L;
    /**
     * Boxed, so a missing id reads as null rather than 0.
     */
    private Long tableId;
    private String tableNumber;
    private String entityNumber;
    private String entityKey;

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    /**
     * Plain JSON bean: every field stays null until its setter runs.
     */
    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }
}
