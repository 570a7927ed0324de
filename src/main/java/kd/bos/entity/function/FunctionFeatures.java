package kd.bos.entity.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Features of a function's run class. isSupportBatchRunParam: the function may appear inside the
 * arguments of a batch function (its value can be computed while the batch arguments are prepared).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FunctionFeatures {

    /**
     * Reads false when unset, so a function has to opt in to appear inside batch function
     * arguments.
     */
    boolean isSupportBatchRunParam() default false;
}
