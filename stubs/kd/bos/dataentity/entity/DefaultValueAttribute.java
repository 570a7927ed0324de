// Stand-in for the platform's metadata attribute giving a property's default value (as text).
package kd.bos.dataentity.entity;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface DefaultValueAttribute {
    String value();
}
