package kd.bos.entity.property;

/**
 * A field that must be handled in a fixed order relative to other fields (see FieldPropSeq).
 */
public interface IFieldSeq {

    /**
     * The rank is taken from FieldPropSeq; lower ranks are handled first.
     */
    int getFieldSeq();
}
