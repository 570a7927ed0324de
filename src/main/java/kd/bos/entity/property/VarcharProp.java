package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Text key field (VARCHAR column): string primary keys and their reference ids.
 */
@SdkPublic
public class VarcharProp extends PKFieldProp {

    private static final long serialVersionUID = -4703364624779563318L;

    public VarcharProp() {
        this(false);
    }

    /**
     * @param refId true for the id companion of a reference field, which is no primary key
     */
    public VarcharProp(boolean refId) {
        super(refId);
        // Text keys default to an empty string, not null.
        _defaultValue = "";
        compareGroupID = "0,1";
    }

    @Override
    public int getDbType() {
        // 12 is java.sql.Types.VARCHAR, matching the String property type.
        return 12;
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}
