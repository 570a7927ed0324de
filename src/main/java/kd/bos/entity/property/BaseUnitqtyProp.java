package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Quantity in the material's base unit.
 */
@SdkPublic
public class BaseUnitqtyProp extends QtyProp {

    /**
     * Fixed so serialized metadata stays readable when the class changes.
     */
    private static final long serialVersionUID = -6651016307781452287L;
}
