package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Entry holding the links of a bill to its source bills (one row per source row).
 */
@SdkPublic
public class LinkEntryProp extends EntryProp {

    /**
     * Changing this value breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 9171218990170L;

    public LinkEntryProp() {
        super();
    }
}
