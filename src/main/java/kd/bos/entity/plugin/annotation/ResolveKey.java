package kd.bos.entity.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the key of an event's variable map (IConditionEvent.getVarMap) that a disable rule of the
 * plugin manager may match on, e.g. "entryProp.name".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResolveKey {
    /**
     * RUNTIME retention keeps this value readable by reflection on the event class.
     */
    String value();
}
