package kd.bos.entity.datamodel;

import kd.bos.entity.format.FormatObject;

/**
 * Precision of a decimal field's summary value; the precision itself is set from the field's
 * scale, unit or currency.
 */
public class DecimalPrecision extends NumberPrecision {

    private static final long serialVersionUID = 1L;

    public DecimalPrecision() {
    }

    /**
     * Precision stays as NumberPrecision derives it from the format object; nothing here overrides
     * it.
     */
    public DecimalPrecision(FormatObject formatObject) {
        super(formatObject);
    }
}
