/*
 * Pairs the changed property with a change set holding one ChangeData per changed row, so one
 * event can report a change on several rows; getChangeSet returns that same array, and getVarMap
 * exposes only the property's name under "property.name", the key @ResolveKey names.
 */
package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;

/**
 * Sent when a field's value changed, on one or more rows at once (the change set).
 */
@ResolveKey("property.name")
public class PropertyChangedArgs implements IConditionEvent {

    private final IDataEntityProperty property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(IDataEntityProperty property, ChangeData[] changeSet) {
        this.property = property;
        this.changeSet = changeSet;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    @Override
    public Map<String, Object> getVarMap() {
        Map<String, Object> varMap = new HashMap<>(1);
        // property must be non-null; no old or new value enters this map.
        varMap.put("property.name", property.getName());
        return varMap;
    }
}
