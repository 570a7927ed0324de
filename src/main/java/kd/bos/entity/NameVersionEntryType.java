package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Entry type of the name-version rows of a base data (name, start and end date per row).
 * Registered by EntityItemTypes under its simple name so metadata can name this type.
 */
@SdkPublic
public class NameVersionEntryType extends EntryType {
    /**
     * Adds nothing to EntryType; the class exists so metadata can name it.
     */
    private static final long serialVersionUID = 16071081736550L;
}
