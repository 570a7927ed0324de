// Stand-in for the platform's formula engine: variable values and user-defined functions that a
// formula is executed against.
package kd.bos.formula.excel;

import java.util.HashMap;
import java.util.Map;

public class MapExecuteContext {

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, UDFunction> functions = new HashMap<>();

    public MapExecuteContext() {
    }

    public MapExecuteContext(Map<String, Object> values) {
        if (values != null) {
            this.values.putAll(values);
        }
    }

    public void putValue(String name, Object value) {
        values.put(name, value);
    }

    public boolean containsVariable(String name) {
        return values.containsKey(name);
    }

    /** The variable's value; a name the context does not hold is an error. */
    public Object getValue(String name) {
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("Unknown variable: " + name);
        }
        return values.get(name);
    }

    public void addFunction(UDFunction function) {
        functions.put(function.getName().toUpperCase(), function);
    }

    /** The user-defined function of this name (case-insensitive), or null. */
    public UDFunction getFunction(String name) {
        return functions.get(name.toUpperCase());
    }
}
