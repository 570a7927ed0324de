package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Entity type of a parameter form. Registered by EntityItemTypes under its simple name so
 * metadata can name this type.
 */
@SdkPublic
public class ParameterEntityType extends MainEntityType {
    /**
     * Adds nothing to MainEntityType; only the registered name differs.
     */
    private static final long serialVersionUID = 3681632558306L;
}
