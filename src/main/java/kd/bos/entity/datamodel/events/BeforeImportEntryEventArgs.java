package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * Sent before the entry rows of an imported record are written: entry key to its rows.
 */
public class BeforeImportEntryEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<Map<String, Object>>> entryDataMap;

    public BeforeImportEntryEventArgs(Object source, Map<String, List<Map<String, Object>>> entryDataMap) {
        super(source);
        this.entryDataMap = entryDataMap;
    }

    public Map<String, List<Map<String, Object>>> getEntryDataMap() {
        return entryDataMap;
    }
}
