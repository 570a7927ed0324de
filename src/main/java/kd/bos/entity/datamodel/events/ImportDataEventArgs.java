package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Sent around the import of one source record.
 */
public class ImportDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public ImportDataEventArgs(Object source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
