package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * Numeric field computed from a formula over other fields of the row (reports evaluate it).
 */
@SdkPublic
public class FormulaProp extends DecimalProp {

    private static final long serialVersionUID = -1766207345911573054L;

    /**
     * The formula is kept as stored text; this class neither parses nor checks it.
     */
    private String formula;

    @SimplePropertyAttribute(name = "Formula")
    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
