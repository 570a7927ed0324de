package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * The last modifying user, kept by id for data that stores only the user id.
 */
@SdkPublic
public class ModifierIdProp extends UserProp {

    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 3965021540507L;
}
