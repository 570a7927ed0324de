package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Sub-entry whose rows form a tree through their "pid" property; EntityType indexes that property
 * as "<entry>.pid". Registered by EntityItemTypes under its simple name so metadata can name this
 * type.
 */
@SdkPublic
public class TreeSubEntryType extends SubEntryType {
    /**
     * Adds nothing to SubEntryType; only the registered name and indexing differ.
     */
    private static final long serialVersionUID = 4629143765306L;
}
