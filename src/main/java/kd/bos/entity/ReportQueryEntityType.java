package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Query entity type behind a report. Registered by EntityItemTypes under its simple name so
 * metadata can name this type.
 */
@SdkPublic
public class ReportQueryEntityType extends QueryEntityType {
    /**
     * Adds nothing to QueryEntityType; only the registered name differs.
     */
    private static final long serialVersionUID = 2699508499008L;
}
