package kd.bos.entity.rule;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * What a rule runs in. While a rule container runs its queue it sets the rows of the current rule,
 * the events raised during the suspension and their combined type; the context object carries
 * caller data (e.g. "view") and the collected flow rules ("kRules").
 */
public class RuleExecuteContext {

    /** The rows the current rule runs on. */
    public List<RowDataEntity> _dataEntities;

    /** The events raised while the container was suspended (only while its queue runs). */
    public List<RaiseEventSource> _raiseEventSources;

    /** The events of _raiseEventSources combined; see RaiseEventType.forValue. */
    public RaiseEventType _raiseEventTypeFlag;

    /**
     * Null until setContextObj is called; callers read entries such as "view" and "kRules" from
     * it.
     */
    private Map<String, Object> contextObj;

    public Map<String, Object> getContextObj() {
        return contextObj;
    }

    public void setContextObj(Map<String, Object> contextObj) {
        this.contextObj = contextObj;
    }

    /**
     * Returns the field itself, not a copy, so it is null whenever the container has not set it.
     */
    public List<RaiseEventSource> getRaiseEventSources() {
        return _raiseEventSources;
    }
}
