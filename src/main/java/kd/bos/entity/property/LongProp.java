package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Long field: the usual primary key and reference-id type (BIGINT column).
 */
@SdkPublic
public class LongProp extends PKFieldProp {

    private static final long serialVersionUID = 6125300917451963474L;

    public LongProp() {
        this(false);
    }

    /**
     * @param refId true for the id companion of a reference field, which is no primary key
     */
    public LongProp(boolean refId) {
        super(refId);
        // The default is 0L, not null, so a new value reads 0 until it is assigned.
        _defaultValue = 0L;
        compareGroupID = "0,4";
        filterControlType = "number";
    }

    @Override
    public int getDbType() {
        // -5 is java.sql.Types.BIGINT.
        return -5;
    }

    @Override
    public Class<?> getPropertyType() {
        return Long.class;
    }

    @Override
    public String getClientType() {
        return "number";
    }
}
