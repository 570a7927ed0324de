package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Entity type of a query entity: a main entity joined with others through join properties; filter
 * fields are keyed by its own name. Registered by EntityItemTypes under its simple name so
 * metadata can name this type.
 */
@SdkPublic
public class QueryEntityType extends MainEntityType {
    /**
     * Adds nothing to MainEntityType; only the registered name differs.
     */
    private static final long serialVersionUID = 2187608395214L;
}
