package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Sent when an import looks up referenced base data by number.
 */
public class QueryImportBasedataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public QueryImportBasedataEventArgs(Object source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
