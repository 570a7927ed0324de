// Stand-in for the platform's metadata attribute marking a getter as a collection property of items of one type.
package kd.bos.dataentity.entity;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface CollectionPropertyAttribute {
    /** Property name; empty means the name derived from the getter. */
    String name() default "";

    /** Type of the items; Object.class means the getter's declared item type. */
    Class<?> collectionItemPropertyType() default Object.class;
}
