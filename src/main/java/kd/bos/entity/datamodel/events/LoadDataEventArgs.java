package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Sent when a model loads a stored data object.
 */
public class LoadDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public LoadDataEventArgs(Object source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
