/*
 * Holds one field's filter values and compare type; the value list is never null after
 * construction, while compareType stays null until setCompareType is called.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 某字段的过滤值与比较方式（列表页的过滤方案/快速过滤）。
 */
public class ControlFilter {

    private final String fieldName;
    private final List<Object> value;
    private String compareType;

    public ControlFilter(String fieldName, List<Object> value) {
        this.fieldName = fieldName;
        this.value = value == null ? new ArrayList<>() : value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Object> getValue() {
        return value;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    @Override
    public String toString() {
        // For fieldName "amount", compareType "67" and an ArrayList holding 100 this gives "amount
        // [67] [100]"; before setCompareType it shows "[null]".
        return fieldName + " [" + compareType + "] " + value;
    }
}
