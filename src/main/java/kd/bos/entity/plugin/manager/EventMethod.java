package kd.bos.entity.plugin.manager;

/**
 * An event method being fired: its name, parameter types and, for conditional events, the event.
 */
public class EventMethod {

    private final String methodName;

    private final IConditionEvent conditionEvent;

    private final Class<?>[] parameterTypes;

    /**
     * Private: instances come only from create.
     */
    private EventMethod(String methodName, IConditionEvent conditionEvent, Class<?>[] parameterTypes) {
        this.methodName = methodName;
        this.conditionEvent = conditionEvent;
        this.parameterTypes = parameterTypes;
    }

    /**
     * The parameter types may be empty for a method without parameters; conditionEvent is null for
     * a method that is not conditional.
     */
    public static EventMethod create(String methodName, IConditionEvent conditionEvent, Class<?>... parameterTypes) {
        return new EventMethod(methodName, conditionEvent, parameterTypes);
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * @return the event, or null when the method is not conditional
     */
    public IConditionEvent getConditionEvent() {
        return conditionEvent;
    }
}
