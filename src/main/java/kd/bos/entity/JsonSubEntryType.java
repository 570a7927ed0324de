package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Sub-entry whose rows are stored as JSON text in the parent's "<name>_json" field rather than in
 * a table of their own. Registered by EntityItemTypes under its simple name so metadata can name
 * this type.
 */
@SdkPublic
public class JsonSubEntryType extends SubEntryType {
    /**
     * No members of its own; only the type name differs from SubEntryType.
     */
    private static final long serialVersionUID = 3428170782361L;
}
