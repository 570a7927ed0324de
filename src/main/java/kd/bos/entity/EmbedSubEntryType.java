/*
 * A SubEntryType subclass with no members of its own, registered by EntityItemTypes under its
 * simple name.
 */
package kd.bos.entity;

public class EmbedSubEntryType extends SubEntryType {
	
    private static final long serialVersionUID = -8320528056188809539L;

}
