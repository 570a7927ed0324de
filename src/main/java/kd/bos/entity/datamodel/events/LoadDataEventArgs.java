package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Sent when a model loads a stored data object; a listener that loads it itself cancels the
 * default load.
 */
public class LoadDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final DynamicObject dataEntity;
    private boolean cancel;

    public LoadDataEventArgs(Object source, DynamicObject dataEntity) {
        super(source);
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
