// Stand-in for the platform's metadata attribute marking a getter as a complex (nested object) property.
package kd.bos.dataentity.entity;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ComplexPropertyAttribute {
    /** Property name; empty means the name derived from the getter. */
    String name() default "";
}
