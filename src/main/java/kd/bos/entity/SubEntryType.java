package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Entry type of a sub-entry: an entry nested in the rows of another entry (its parent is an
 * EntryType). Registered by EntityItemTypes under its simple name so metadata can name this type.
 */
@SdkPublic
public class SubEntryType extends EntryType {
    /**
     * Adds nothing to EntryType; only the registered name differs.
     */
    private static final long serialVersionUID = 34924115229702L;
}
