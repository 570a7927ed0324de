package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Entry of base data holding the dated versions of its names (one row per validity range).
 */
@SdkPublic
public class NameVersionEntryProp extends EntryProp {

    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 13728469592651L;
}
