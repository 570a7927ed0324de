/*
 * Immutable report filter item made of a property name, a value of any type and a compare type,
 * with toString rendering it as readable condition text.
 */
package kd.bos.entity.report;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 报表过滤项：属性名、值和比较类型（如 "="，或比较类型标识）。
 */
@SdkPublic
public class FilterItemInfo implements Serializable {

    private static final long serialVersionUID = 8215384027785614103L;

    private final String propName;

    private final Object value;

    private final String compareType;

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public String getCompareType() {
        return compareType;
    }

    /**
     * e.g. "org = 100" or "name = 'abc'"; text values are quoted.
     */
    @Override
    public String toString() {
        // Only String values get quotes. Other values, null included, print through string
        // concatenation, so a null value gives "org = null".
        Object v = value instanceof String ? "'" + value + "'" : value;
        return propName + " " + compareType + " " + v;
    }
}
