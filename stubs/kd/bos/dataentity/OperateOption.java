// Stand-in for the platform's data-entity layer: named string variables passed along with an operation.
package kd.bos.dataentity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OperateOption implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, String> variables = new HashMap<>();

    public String getVariableValue(String name, String defaultValue) {
        String v = variables.get(name);
        return v == null ? defaultValue : v;
    }

    public boolean tryGetVariableValue(String name, RefObject<String> result) {
        if (!variables.containsKey(name)) {
            return false;
        }
        result.argvalue = variables.get(name);
        return true;
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
