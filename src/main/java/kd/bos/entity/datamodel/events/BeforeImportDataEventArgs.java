package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent before one source record is imported: a listener may change it, pass options on, or cancel
 * it.
 */
public class BeforeImportDataEventArgs extends ImportDataEventArgs {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> option = new HashMap<>();
    private boolean cancel;

    public BeforeImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source, sourceData);
    }

    public Map<String, Object> getOption() {
        return option;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
