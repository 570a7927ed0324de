/*
 * One serializable filter row: optional brackets, a field name, a compare type id, a list of
 * values and the logic that joins it to the next row. Brackets default to empty strings, logic to
 * "0" and the value list to an empty list, so only fieldName, compareType and entityNumber start
 * out null.
 */
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件的一行：左括号、字段、比较方式（比较类型id）、比较值、右括号、逻辑（AND/OR 或 0/1）
 */
@SdkPublic
public class SimpleFilterRow implements Serializable {

    private static final long serialVersionUID = 1L;
    private String leftBracket = "";
    private String fieldName;
    private String compareType;
    private List<FilterValue> value = new ArrayList<>();
    private String rightBracket = "";
    private String logic = "0";
    private String entityNumber;

    public SimpleFilterRow() {
    }

    /**
     * Note the argument order: compareType comes before fieldName, unlike the field order; a null
     * value list becomes an empty one.
     */
    public SimpleFilterRow(String leftBracket, String compareType, String fieldName, String rightBracket, String logic,
            List<FilterValue> value) {
        this.leftBracket = leftBracket;
        this.compareType = compareType;
        this.fieldName = fieldName;
        this.rightBracket = rightBracket;
        this.logic = logic;
        this.value = value == null ? new ArrayList<>() : value;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<FilterValue> getValue() {
        return value;
    }

    public void setValue(List<FilterValue> value) {
        // Unlike the constructor, null is stored as is, so getValue may return null afterwards.
        this.value = value;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @Override
    public String toString() {
        // E.g. brackets "(" and ")", field "name", compare type "c1", one value "a" and logic "0"
        // give "(name [c1] [a]) 0".
        return leftBracket + fieldName + " [" + compareType + "] " + value + rightBracket + " " + logic;
    }
}
