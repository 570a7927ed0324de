package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Input of IFieldRuleHandle.getFieldRules: the field that triggers the rules, the source the
 * rules are recorded under, and a caller object (e.g. the bill status as a String).
 */
public class FieldRuleArgs {

    private final IDataEntityProperty triggerProperty;
    private final String source;
    private final Object object;

    /**
     * All three values are fixed once built, and any of them may be null. Nothing here checks
     * them, so each handler must cope with null.
     */
    public FieldRuleArgs(IDataEntityProperty triggerProperty, String source, Object object) {
        this.triggerProperty = triggerProperty;
        this.source = source;
        this.object = object;
    }

    public IDataEntityProperty getTriggerProperty() {
        return triggerProperty;
    }

    public String getSource() {
        return source;
    }

    public Object getObject() {
        return object;
    }
}
