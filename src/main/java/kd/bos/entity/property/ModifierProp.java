package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * The user who last modified a record (a system field filled on every save).
 */
@SdkPublic
public class ModifierProp extends UserProp {

    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 24306709217104L;
}
