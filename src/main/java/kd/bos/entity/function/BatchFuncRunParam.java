package kd.bos.entity.function;

import java.util.Arrays;
import java.util.Objects;

/**
 * One run of a batch function: its name and evaluated arguments. Equal names and arguments are the
 * same run, so a run is computed once.
 */
public class BatchFuncRunParam {

    private final String funcName;
    /**
     * Stored as given. Changing the array after the run is used as a key changes its equality and
     * hash.
     */
    private final Object[] params;

    public BatchFuncRunParam(String funcName, Object[] params) {
        this.funcName = funcName;
        this.params = params;
    }

    public String getFuncName() {
        return funcName;
    }

    public Object[] getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BatchFuncRunParam)) {
            return false;
        }
        BatchFuncRunParam other = (BatchFuncRunParam) o;
        // deepEquals compares nested arrays by content, so equal argument arrays make one run.
        return Objects.equals(funcName, other.funcName) && Arrays.deepEquals(params, other.params);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: nested arrays hash by content, and a null funcName hashes to 0.
        return 31 * Objects.hashCode(funcName) + Arrays.deepHashCode(params);
    }

    @Override
    public String toString() {
        return funcName + Arrays.deepToString(params);
    }
}
