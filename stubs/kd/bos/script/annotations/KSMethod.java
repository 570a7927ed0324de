// Stand-in for the script engine's annotation that exposes a method or constructor to scripts.
package kd.bos.script.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface KSMethod {
}
