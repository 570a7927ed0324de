package kd.bos.entity.rule;

import java.util.Map;

/**
 * One action of a rule, created from the action's map (its "class" entry), which becomes its
 * parameter.
 */
public abstract class RuleAction<T extends RuleExecuteContext> {

    /**
     * Null until setParameter is called; execute in the subclasses reads its settings from it by
     * key.
     */
    protected Map<String, Object> parameter;

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }

    public abstract void execute(T executeContext);
}
