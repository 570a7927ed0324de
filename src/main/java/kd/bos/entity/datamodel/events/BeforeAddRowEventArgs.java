package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

/**
 * Sent before rows are added to an entry; a listener may cancel.
 */
public class BeforeAddRowEventArgs {

    private final EntryProp entryProp;
    private final int insertRow;
    private boolean cancel;

    public BeforeAddRowEventArgs(EntryProp entryProp, int insertRow) {
        this.entryProp = entryProp;
        this.insertRow = insertRow;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    /** The index the rows go to; -1 appends. */
    public int getInsertRow() {
        return insertRow;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
