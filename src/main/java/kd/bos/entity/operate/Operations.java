package kd.bos.entity.operate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The operations of an entity, as its runtime metadata gives them (JSON): one map per operation.
 */
public class Operations implements Serializable {
    private static final long serialVersionUID = -6683425130367742095L;
    private List<Map<String, Object>> operations = new ArrayList<>();

    public List<Map<String, Object>> getOperations() {
        return operations;
    }

    public void setOperations(List<Map<String, Object>> operations) {
        // Null becomes an empty list, so getOperations never returns null. A given list is kept as
        // is, not copied.
        this.operations = operations == null ? new ArrayList<>() : operations;
    }
}
