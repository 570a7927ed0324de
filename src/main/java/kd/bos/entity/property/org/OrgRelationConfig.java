package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;

/**
 * A principal relation of a bill, keyed by the number of its trustee org function.
 */
public class OrgRelationConfig {

    /**
     * Null until set; its number keys the principal relation.
     */
    private OrgRef trustee;

    @ComplexPropertyAttribute(name = "Trustee")
    public OrgRef getTrustee() {
        return trustee;
    }

    public void setTrustee(OrgRef trustee) {
        this.trustee = trustee;
    }
}
