package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * The date and time a record was created (a system field filled when it is first saved).
 */
@SdkPublic
public class CreateDateProp extends DateTimeProp {

    /**
     * Fixed so serialized metadata stays readable when the class changes.
     */
    private static final long serialVersionUID = -1394861251837040532L;
}
