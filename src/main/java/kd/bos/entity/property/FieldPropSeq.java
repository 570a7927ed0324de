package kd.bos.entity.property;

/**
 * Order of the fields that implement IFieldSeq; lower values come first.
 */
public enum FieldPropSeq {
    /**
     * OrgProp ranks 10, so it sorts before any field with a higher value.
     */
    OrgProp(10);

    private final int value;

    FieldPropSeq(int value) {
        this.value = value;
    }

    /**
     * This is the rank to compare when ordering fields; a lower value sorts first.
     */
    public int getValue() {
        return value;
    }
}
