package kd.bos.entity.datamodel;

/**
 * The model events that raise business rules. Each is one bit, so several events can be combined
 * in a rule's or an action's "ret" mask (255 = every event).
 */
public enum RaiseEventType {
    /**
     * None is 0, so a mask test (mask & getValue()) != 0 never matches it.
     */
    None(0),
    /** A field value changed. */
    FieldChanged(1),
    /** The data was initialized (new bill, default values). */
    Initialized(2),
    /** Entry rows were added. */
    ItemAdded(4),
    /** Entry rows were removed. */
    ItemRemoved(8),
    /** Entry rows were reset (replaced in one go). */
    ItemReset(16),
    /** The whole data was reset (loaded). */
    Reset(32);

    private final int value;

    RaiseEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The event of exactly this value; a value of several combined events gives null. */
    public static RaiseEventType forValue(int value) {
        // A combined mask is not one constant: FieldChanged | ItemAdded = 5, so forValue(5)
        // returns null.
        for (RaiseEventType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
