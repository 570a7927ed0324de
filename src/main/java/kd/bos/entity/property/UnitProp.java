package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * Measure unit field: base data of bd_measureunits. Quantities take their precision from it; the
 * material field, when set, may refine that precision per material.
 */
@SdkPublic
public class UnitProp extends BasedataProp {

    private static final long serialVersionUID = -8012375916547303441L;

    /**
     * Key of the material field; null until set.
     */
    private String materielField;

    public UnitProp() {
        // Every unit field references bd_measureunits, so metadata need not set it.
        setBaseEntityId("bd_measureunits");
    }

    @SimplePropertyAttribute(name = "MaterielField")
    public String getMaterielField() {
        return materielField;
    }

    public void setMaterielField(String materielField) {
        this.materielField = materielField;
    }
}
