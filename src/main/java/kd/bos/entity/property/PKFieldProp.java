package kd.bos.entity.property;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.sdk.annotation.SdkPublic;

/**
 * Base of the fields that can be an entity's primary key (LongProp, VarcharProp). Created plain,
 * such a field is the primary key; created as a reference id (the "<field>_id" companion of a
 * reference field) it is not.
 */
@SdkPublic
public class PKFieldProp extends FieldProp {

    private static final long serialVersionUID = -3592311585213590472L;

    public PKFieldProp() {
        this(false);
    }

    public PKFieldProp(boolean refId) {
        // Passing true for refId clears the primary-key flag, while plain construction sets it.
        setPrimaryKey(!refId);
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        // Only the primary key gets the PK list column; a reference id is listed like any ordinary
        // field.
        if (isPrimaryKey()) {
            return new PKColumnDesc(col.getKey(), this, col.getFieldProp());
        }
        return super.createColumnDesc(col);
    }
}
