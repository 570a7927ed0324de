package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Entry type of the link (source tracking) rows of a bill; one level below the entity holding it.
 * Registered by EntityItemTypes under its simple name so metadata can name this type.
 */
@SdkPublic
public class LinkEntryType extends EntryType {
    /**
     * Adds nothing to EntryType; the class exists so metadata can name it.
     */
    private static final long serialVersionUID = 29989230596647L;
}
