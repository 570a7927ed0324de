package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Postal address field, kept as text.
 */
@SdkPublic
public class AddressProp extends TextProp {

    /**
     * Fixed so serialized metadata stays readable when the class changes.
     */
    private static final long serialVersionUID = 3946071257263081451L;

    @Override
    public String getClientType() {
        // Only the client type differs from TextProp; the value is still text.
        return "address";
    }
}
