// Stand-in for the platform's metadata attribute marking a getter as a simple (scalar) serialized/persisted property.
package kd.bos.dataentity.entity;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface SimplePropertyAttribute {
    /** Property name; empty means the name derived from the getter. */
    String name() default "";

    /** Column name in the table. */
    String alias() default "";

    /** java.sql.Types code of the column. */
    int dbType() default java.sql.Types.OTHER;

    String displayName() default "";

    boolean isDbIgnore() default false;

    boolean isPrimaryKey() default false;
}
