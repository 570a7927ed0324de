package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Entity type of a public (shared) parameter form. Registered by EntityItemTypes under its simple
 * name so metadata can name this type.
 */
@SdkPublic
public class PublicParameterEntityType extends ParameterEntityType {
    /**
     * Adds nothing to ParameterEntityType; only the registered name differs.
     */
    private static final long serialVersionUID = 24503293460590L;
}
