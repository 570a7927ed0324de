package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Group (category) field of a base data type, referencing the group tree of that base data.
 */
@SdkPublic
public class GroupProp extends BasedataProp {

    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1335777503156L;
}
