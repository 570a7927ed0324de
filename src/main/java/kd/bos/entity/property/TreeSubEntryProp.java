package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Sub-entry whose rows form a tree through their "pid" values.
 */
@SdkPublic
public class TreeSubEntryProp extends SubEntryProp implements ITreeEntryProp {

    /**
     * No members of its own; tree rows come from ITreeEntryProp.
     */
    private static final long serialVersionUID = 23594779803612L;
}
