package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A reference to an org-side record (an org function or an org relation type) by number, as org
 * relation settings store it.
 */
public class OrgRef {

    /**
     * Only the number is kept; no id is stored.
     */
    private String number;

    @SimplePropertyAttribute(name = "Number")
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
