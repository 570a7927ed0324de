package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * The date and time a record was last modified (a system field filled on every save).
 */
@SdkPublic
public class ModifyDateProp extends DateTimeProp {

    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 6883004571219542637L;
}
