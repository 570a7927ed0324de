/*
 * Holds only the entry whose rows were all deleted; getVarMap exposes that entry's name under the
 * "entryProp.name" key that @ResolveKey also names.
 */
package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.property.EntryProp;

/**
 * Sent after all rows of an entry were deleted.
 */
@ResolveKey("entryProp.name")
public class AfterDeleteEntryEventArgs implements IConditionEvent {

    private final EntryProp entryProp;

    public AfterDeleteEntryEventArgs(EntryProp entryProp) {
        this.entryProp = entryProp;
    }

    @Override
    public Map<String, Object> getVarMap() {
        // A new map on each call, sized for its single key; a null entryProp makes getName throw
        // here.
        Map<String, Object> varMap = new HashMap<>(1);
        varMap.put("entryProp.name", entryProp.getName());
        return varMap;
    }
}
