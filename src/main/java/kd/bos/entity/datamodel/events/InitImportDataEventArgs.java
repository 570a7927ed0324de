package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Sent once before an import starts.
 */
public class InitImportDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public InitImportDataEventArgs(Object source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
