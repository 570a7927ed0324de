package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Entry type whose rows form a tree: each row holds the id of its parent row in its "pid"
 * property. Registered by EntityItemTypes under its simple name so metadata can name this type.
 */
@SdkPublic
public class TreeEntryType extends EntryType {
    /**
     * Adds nothing to EntryType; only the registered name differs.
     */
    private static final long serialVersionUID = 26731158802339L;
}
