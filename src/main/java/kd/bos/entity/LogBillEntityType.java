package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * Entity type of a log bill. Registered by EntityItemTypes under its simple name so metadata can
 * name this type.
 */
@SdkPublic
public class LogBillEntityType extends BillEntityType {
    /**
     * Adds nothing to BillEntityType; only the registered name differs.
     */
    private static final long serialVersionUID = 27378110539146L;
}
