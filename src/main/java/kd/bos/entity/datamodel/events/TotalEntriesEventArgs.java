package kd.bos.entity.datamodel.events;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.Tuple;

/**
 *
 * EventArgs of TotalEntries
 *
 */
public class TotalEntriesEventArgs {

    /**
     * The field key is held as a plain string and is not checked against any entity.
     */
    private String fieldKey;

    /**
     * Each tuple pairs two decimal values; the constructor comment names them as row index and
     * price.
     */
    private List<Tuple<BigDecimal, BigDecimal>> valueList;

    /**
     * Constructor for TotalEntriesEventArgs
     *
     * @param fieldKey
     *            field’s key
     * @param valueList
     *            rowIndex and price
     */
    public TotalEntriesEventArgs(String fieldKey, List<Tuple<BigDecimal, BigDecimal>> valueList) {
        this.fieldKey = fieldKey;
        // The list is kept by reference, not copied, so changes made by the caller or a handler
        // are seen by both.
        this.valueList = valueList;
    }

    /**
     *
     * get fieldKey
     *
     * @return field’s key
     */
    public String getFieldKey() {
        return fieldKey;
    }

    /**
     *
     * set fieldKey
     *
     * @param fieldKey
     */
    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /**
     *
     * get valueList
     *
     * @return valueList
     */
    public List<Tuple<BigDecimal, BigDecimal>> getValueList() {
        return valueList;
    }

    /**
     *
     * set valueList
     *
     * @param valueList
     */
    public void setValueList(List<Tuple<BigDecimal, BigDecimal>> valueList) {
        // The list is replaced by reference, and null is accepted.
        this.valueList = valueList;
    }

}
