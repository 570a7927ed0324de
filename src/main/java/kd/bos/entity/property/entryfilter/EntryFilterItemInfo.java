package kd.bos.entity.property.entryfilter;

import java.io.Serializable;

/**
 * A serializable filter entry kept in EntryQueryParam.filterItems: the entry field, the compare
 * type id and the value (a List, or comma separated text for IN). With display props the field is
 * matched on each of them ("field.number" OR "field.name"); a real field name replaces the field.
 */
public class EntryFilterItemInfo implements Serializable {
    /**
     * Fixed UID, since items are serialized in the query parameters.
     */
    private static final long serialVersionUID = -2217450312851960717L;

    private String propName;
    private String compareType;
    /**
     * A List of values, or comma separated text when the compare type is IN.
     */
    private Object value;
    /**
     * Null or empty: the filter matches propName itself; otherwise each display prop is OR-ed.
     */
    private String[] displayProps;
    /**
     * When set, it replaces propName in the query.
     */
    private String realFieldName;

    public EntryFilterItemInfo(String propName, String compareType, Object value) {
        this.propName = propName;
        this.compareType = compareType;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public String getCompareType() {
        return compareType;
    }

    public Object getValue() {
        return value;
    }

    public String[] getDisplayProps() {
        return displayProps;
    }

    public void setDisplayProps(String[] displayProps) {
        this.displayProps = displayProps;
    }

    public String getRealFieldName() {
        return realFieldName;
    }

    public void setRealFieldName(String realFieldName) {
        this.realFieldName = realFieldName;
    }
}
