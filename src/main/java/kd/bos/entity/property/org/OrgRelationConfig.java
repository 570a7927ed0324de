package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;

/**
 * A principal relation of a bill: the trustee org function that acts for the principal one.
 * Configurations are keyed by the trustee's number.
 */
public class OrgRelationConfig {

    private OrgRef principal;
    private OrgRef trustee;

    @ComplexPropertyAttribute(name = "Principal")
    public OrgRef getPrincipal() {
        return principal;
    }

    public void setPrincipal(OrgRef principal) {
        this.principal = principal;
    }

    @ComplexPropertyAttribute(name = "Trustee")
    public OrgRef getTrustee() {
        return trustee;
    }

    public void setTrustee(OrgRef trustee) {
        this.trustee = trustee;
    }
}
