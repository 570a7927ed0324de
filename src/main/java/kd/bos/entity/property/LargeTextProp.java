package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Large text field, stored in a long text (NCLOB) column.
 */
@SdkPublic
public class LargeTextProp extends TextProp {

    private static final long serialVersionUID = 7711208436049512350L;

    @Override
    public int getDbType() {
        // 2011 is java.sql.Types.NCLOB.
        return 2011;
    }

    @Override
    public String getClientType() {
        // The client shows it as a multi-line text area.
        return "textarea";
    }
}
