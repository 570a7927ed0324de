package kd.bos.entity.plugin.manager;

import java.util.Map;

/**
 * An event whose variables can decide whether a listener method runs.
 */
public interface IConditionEvent {

    /**
     * Variables of this event, keyed as named by the event class's ResolveKey.
     */
    Map<String, Object> getVarMap();
}
