package kd.bos.entity.datamodel.events;

import java.util.List;
import java.util.Map;

import kd.bos.entity.property.EntryProp;

/**
 * Sent before an entry is filled with many rows at once (each row a field-to-value map); a listener
 * may change the rows or cancel.
 */
public class BeforeBatchFillEntryArgs {

    private final EntryProp entryProp;
    private final List<Map<String, Object>> rowDatas;
    private boolean cancel;

    public BeforeBatchFillEntryArgs(EntryProp entryProp, List<Map<String, Object>> rowDatas) {
        this.entryProp = entryProp;
        this.rowDatas = rowDatas;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public List<Map<String, Object>> getRowDatas() {
        return rowDatas;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
