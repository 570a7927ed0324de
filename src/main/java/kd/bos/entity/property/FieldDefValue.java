package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A field's default-value setting: its kind and, by kind, the constant, the variable name, the
 * function name and parameter (also used by Reference: variable name and field key) or the
 * formula. DefaultValueCalculator.getValue2 evaluates it.
 */
public class FieldDefValue {

    /**
     * Const by default, so a new setting is a constant until setDefValueType changes it.
     */
    private FieldDefValueType defValueType = FieldDefValueType.Const;
    private Object constValue;
    private String varName;
    private String funcName;
    private String funcParameter;
    private String formula;

    @SimplePropertyAttribute
    public FieldDefValueType getDefValueType() {
        return defValueType;
    }

    public void setDefValueType(FieldDefValueType defValueType) {
        this.defValueType = defValueType;
    }

    /**
     * Object, so a constant keeps its own type, number, text or boolean.
     */
    @SimplePropertyAttribute
    public Object getConstValue() {
        return constValue;
    }

    public void setConstValue(Object constValue) {
        this.constValue = constValue;
    }

    @SimplePropertyAttribute
    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    @SimplePropertyAttribute
    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    @SimplePropertyAttribute
    public String getFuncParameter() {
        return funcParameter;
    }

    public void setFuncParameter(String funcParameter) {
        this.funcParameter = funcParameter;
    }

    @SimplePropertyAttribute
    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
