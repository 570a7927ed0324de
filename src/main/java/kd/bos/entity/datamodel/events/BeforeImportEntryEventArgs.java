package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Sent before the entry rows of an imported record are written.
 */
public class BeforeImportEntryEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public BeforeImportEntryEventArgs(Object source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
