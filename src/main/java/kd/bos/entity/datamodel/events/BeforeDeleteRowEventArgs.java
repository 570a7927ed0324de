package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.property.EntryProp;

/**
 * Sent before entry rows are deleted; a listener may cancel.
 */
@ResolveKey("entryProp.name")
public class BeforeDeleteRowEventArgs implements IConditionEvent {

    private final EntryProp entryProp;
    private final int[] rowIndexs;

    public BeforeDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
        this.entryProp = entryProp;
        this.rowIndexs = rowIndexs;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public Map<String, Object> getVarMap() {
        Map<String, Object> varMap = new HashMap<>(1);
        varMap.put("entryProp.name", entryProp.getName());
        return varMap;
    }
}
