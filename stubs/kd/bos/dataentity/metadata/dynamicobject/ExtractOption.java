// Stand-in for the platform's data-entity layer: which properties of which types to keep when a sub-type
// (a type narrowed to some fields) is extracted.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ExtractOption {
    private final Map<String, Set<String>> extracted = new HashMap<>();
    private boolean includeRefId;

    public boolean isIncludeRefId() {
        return includeRefId;
    }

    public void setIncludeRefId(boolean includeRefId) {
        this.includeRefId = includeRefId;
    }

    public void register(String typeName, String[] propertyNames) {
        Set<String> set = extracted.computeIfAbsent(typeName, k -> new LinkedHashSet<>());
        for (String p : propertyNames) {
            set.add(p);
        }
    }

    /** The property names registered for the type, or null when none was. */
    public Set<String> GetExtractedProperties(String typeName) {
        return extracted.get(typeName);
    }
}
