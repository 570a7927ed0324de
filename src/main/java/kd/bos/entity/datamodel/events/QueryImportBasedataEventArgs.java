package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sent when an import looks up referenced base data by number: a listener may answer numbers itself
 * (number to primary key) before the default look-up runs.
 */
public class QueryImportBasedataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String entityNumber;
    private final Set<String> numbers;
    private final Map<String, Object> result = new HashMap<>();

    public QueryImportBasedataEventArgs(Object source, String entityNumber, Set<String> numbers) {
        super(source);
        this.entityNumber = entityNumber;
        this.numbers = numbers;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Set<String> getNumbers() {
        return numbers;
    }

    public Map<String, Object> getResult() {
        return result;
    }
}
