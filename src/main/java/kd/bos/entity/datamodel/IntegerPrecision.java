package kd.bos.entity.datamodel;

import kd.bos.entity.format.FormatObject;

/**
 * Precision of an integer field's summary value: no fraction digits.
 */
public class IntegerPrecision extends NumberPrecision {

    private static final long serialVersionUID = 1L;

    public IntegerPrecision() {
    }

    /**
     * setPrecision(0) runs after super, so it overrides whatever scale the format object gave.
     */
    public IntegerPrecision(FormatObject formatObject) {
        super(formatObject);
        setPrecision(0);
    }
}
