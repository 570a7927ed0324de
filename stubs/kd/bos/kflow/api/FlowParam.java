// Stand-in for the flow service API: a named flow parameter (declared, or passed with a value).
package kd.bos.kflow.api;

import kd.bos.kflow.api.enums.ValueType;

public class FlowParam {

    private final String name;
    private final ValueType valueType;
    private final Object value;
    private String typeName;

    public FlowParam(String name, ValueType valueType, Object value) {
        this.name = name;
        this.valueType = valueType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public Object getValue() {
        return value;
    }

    /** The custom type of a declared parameter, e.g. "FieldChangedEvent". */
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
