package kd.bos.entity.property;

/**
 * A field referencing another bill: looked up like base data, limited to audited bills through
 * the referenced bill's status field.
 */
public interface IRefBillField extends IBasedataField {

    String getBillEntityId();

    /**
     * Name of the bill-status field of the referenced bill, or "" when it has none.
     */
    String getBillStatus();

    /**
     * Switches the audited-only limit on or off for this field.
     */
    boolean isShowOnlyAudited();
}
