/*
 * Rich text field whose values are Java strings and whose database type code is fixed at 2011.
 */
package kd.bos.entity.property;

public class RichTextProp extends FieldProp {

    @Override
    public int getDbType() {
        return 2011;
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}
