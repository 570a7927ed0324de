/*
 * Carries the entry property and the rows just added to it; getVarMap builds a new one-key map
 * holding the entry's name under "entryProp.name", the same key given to @ResolveKey, so entryProp
 * must not be null or getName throws.
 */
package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * Sent after rows were added to an entry.
 */
@ResolveKey("entryProp.name")
public class AfterAddRowEventArgs implements IConditionEvent {

    private final EntryProp entryProp;
    /**
     * The added rows, one RowDataEntity each, kept as the array passed in.
     */
    private final RowDataEntity[] rowDataEntities;

    public AfterAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rowDataEntities) {
        this.entryProp = entryProp;
        this.rowDataEntities = rowDataEntities;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    @Override
    public Map<String, Object> getVarMap() {
        Map<String, Object> varMap = new HashMap<>(1);
        varMap.put("entryProp.name", entryProp.getName());
        return varMap;
    }
}
