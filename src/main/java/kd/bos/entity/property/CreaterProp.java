package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * The user who created a record (a system field filled when it is first saved).
 */
@SdkPublic
public class CreaterProp extends UserProp {

    /**
     * Fixed so serialized metadata stays readable when the class changes.
     */
    private static final long serialVersionUID = 18082560110755L;
}
