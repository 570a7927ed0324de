package kd.bos.entity.property;

/**
 * Kinds of field default value: a constant, a variable (#...#), a function with a parameter, a
 * formula, or a reference to another field's value.
 */
public enum FieldDefValueType {
    /**
     * Const is the default kind of a new FieldDefValue.
     */
    Const, Variable, Function, Formula, Reference
}
