// Stand-in for the script engine's annotation that exposes a class to scripts.
package kd.bos.script.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KSObject {
    String name() default "";
}
