package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * The creating user, kept by id for data that stores only the user id.
 */
@SdkPublic
public class CreatedByIdProp extends UserProp {

    /**
     * Fixed so serialized metadata stays readable when the class changes.
     */
    private static final long serialVersionUID = 26793056508909L;
}
