package kd.bos.entity.validate;

/**
 * Decides whether a field value counts as empty for the required-field check.
 */
@FunctionalInterface
public interface IValueComparator {

    /** True when the value is empty, so a required field holding it is reported. */
    boolean compareValue(Object value);
}
