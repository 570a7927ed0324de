package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;

/**
 * One org relation of an org field: the relation type (e.g. business unit to administrative org)
 * by which the field's default follows another org field.
 */
public class OrgRelationItem {

    /**
     * The relation type by number; null until set.
     */
    private OrgRef type;

    @ComplexPropertyAttribute(name = "Type")
    public OrgRef getType() {
        return type;
    }

    public void setType(OrgRef type) {
        this.type = type;
    }
}
