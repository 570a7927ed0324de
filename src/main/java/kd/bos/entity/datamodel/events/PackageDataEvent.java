package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * Describes how to encapsultate data in a container like table
 * <p>
 * RowData contains the FormatValue of each property’s value. For combo like
 * property, it stores the text displayed in the table. And for itemclass like
 * property, it stores a string representation of the item collection its value
 * referred, list in the value of combobox menu or Tree which composes of the
 * shown tree node.
 * </p>
 * This event is used to package data and fetch formattedvalue, link, property
 * which can make the value bold and that of merge, canSelectRow and combo list
 */
@SdkPublic
public class PackageDataEvent extends EventObject {

    /**
     * Only rowData travels with a serialized event; formatValue is transient and comes back null
     * after deserialization.
     */
    private static final long serialVersionUID = -3788807794786356456L;

    /**
     * RowData to contain table data
     */
    DynamicObject rowData;

    /**
     * FormatValue of property
     */
    transient Object formatValue;

    /**
     * Cancel fire events
     */
    private boolean cancel;

    /** Key to indicate which column should not have link */
    private List<String> noLinkKey = new ArrayList<>();

    /** Key to indicate which column should not have merge function */
    private List<String> noMergeKey = new ArrayList<>();

    /** Row of grid can be selected or not */
    private boolean canSelectRow = true;

    /**
     * RowIndex is better used in preparingRowData event
     */
    private int rowIndex = -1;

    /**
     * ComboList contains combo’s value
     */
    private List<Object> comboList = null;

    /**
     * PrepareRowData event’s constructor
     *
     * @param source
     *            prpperty
     */
    public PackageDataEvent(Object source) {
        // rowData and formatValue stay null and rowIndex stays -1 until a setter fills them.
        super(source);
    }

    /**
     * PrepareRowData event’s constructor
     *
     * @param source
     *            prpperty
     * @param formatValue
     *            property’s value
     */
    public PackageDataEvent(Object source, Object formatValue) {
        super(source);
        this.formatValue = formatValue;
    }

    /**
     * PrepareRowData event’s constructor
     *
     * @param source
     *            property
     * @param formatValue
     *            property’s value
     */
    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue) {
        // rowIndex keeps its default of -1 here, so handlers cannot rely on it when this
        // constructor is used.
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    /**
     * PrepareRowData event’s constructor
     *
     * @param source
     *            property
     * @param formatValue
     *            that of property
     * @param rowIndex
     *            index of rowData
     */
    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue, int rowIndex) {
        // rowIndex is stored as given, without any range check against the row data.
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
        this.rowIndex = rowIndex;
    }

    /**
     * Get key of column
     *
     * @return returns string type of column key
     */
    public String getColKey() {
        // The key comes only from a column description source; any other source, or a null key,
        // gives null, so callers must check before using it.
        if (source instanceof AbstractColumnDesc) {
            return ((AbstractColumnDesc) source).getKey();
        }
        return null;
    }

    /**
     *
     * get rowData
     *
     * @return rowData
     */
    @KSMethod
    public DynamicObject getRowData() {
        return rowData;
    }

    /**
     *
     * set rowData
     *
     * @param rowData
     *            to contain table data
     */
    @KSMethod
    public void setRowData(DynamicObject rowData) {
        this.rowData = rowData;
    }

    /**
     *
     * get format value
     *
     * @return formatValue
     */
    @KSMethod
    public Object getFormatValue() {
        return formatValue;
    }

    /**
     *
     * set formatValue
     *
     * @param formatValue
     *            of property
     */
    @KSMethod
    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    /**
     *
     * get cancel
     *
     * @return cancel
     */
    @KSMethod
    public boolean isCancel() {
        return cancel;
    }

    /**
     *
     * set cancel
     *
     * @param cancel
     *            to disable fire events
     */
    @KSMethod
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * Get the no link key
     *
     * @return noLinkKey
     */
    public List<String> getNoLinkKey() {
        // This returns the live list, so handlers can add keys to it directly; each event starts
        // with its own empty list.
        return noLinkKey;
    }

    /**
     * Set key that no link
     *
     * @param noLinkKey
     *            the noLinkKey to set
     */
    public void setNoLinkKey(List<String> noLinkKey) {
        // The list is kept by reference, so later changes by the caller show through, and passing
        // null makes getNoLinkKey return null.
        this.noLinkKey = noLinkKey;
    }

    /**
     * Get the no merge key
     *
     * @return noMergeKey
     */
    public List<String> getNoMergeKey() {
        // This returns the live list, so keys added here take effect without a setter call.
        return noMergeKey;
    }

    /**
     * Set key that no merge
     *
     * @param noMergeKey
     *            the noMergeKey to set
     */
    public void setNoMergeKey(List<String> noMergeKey) {
        // The list is kept by reference, and passing null makes getNoMergeKey return null.
        this.noMergeKey = noMergeKey;
    }

    /**
     * Will decide if the row will be selected
     *
     * @return canSelectRow
     */
    public boolean isCanSelectRow() {
        // This defaults to true, so a row stays selectable unless a handler turns it off.
        return canSelectRow;
    }

    /**
     * Set canSelectRow
     *
     * @param canSelectRow
     *            the canSelectRow to set
     */
    public void setCanSelectRow(boolean canSelectRow) {
        this.canSelectRow = canSelectRow;
    }

    /**
     * rowIndex is better used in preparingRowData event
     *
     * @return rowIndex
     */
    public int getRowIndex() {
        // This is -1 whenever the event was built without an index.
        return rowIndex;
    }

    /**
     * Set rowIndex
     *
     * @param rowIndex
     *            the rowIndex to set
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Getter of comboList
     *
     * @return comboList
     */
    public List<Object> getComboList() {
        // This is null until a handler sets a list, so callers must tell "no list given" apart
        // from an empty one.
        return comboList;
    }

    /**
     * Setter of comboList
     *
     * @param comboList
     *            the comboList to set
     */
    public void setComboList(List<Object> comboList) {
        this.comboList = comboList;
    }

}
