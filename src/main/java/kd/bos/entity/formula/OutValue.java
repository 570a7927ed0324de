package kd.bos.entity.formula;

/**
 * An output parameter: a holder the callee fills with a value (null until set).
 */
public class OutValue<T> {

    /**
     * Stays null until set is called; set may also store null.
     */
    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
