package kd.bos.entity.property;

import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatObject;

/**
 * A numeric field that formats its values with a precision of its own kind.
 */
public interface INumberPrecision {

    /**
     * The precision object for the given user format.
     */
    NumberPrecision create(FormatObject formatObject);

    /**
     * The field's own precision, used when nothing else sets one.
     */
    Integer getDefaultPrecision();
}
