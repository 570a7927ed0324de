package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Parent reference of tree base data (the parent record of the same type).
 */
@SdkPublic
public class ParentBasedataProp extends BasedataProp {

    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 34911569637607L;
}
