package kd.bos.entity.function;

import java.util.Map;
import java.util.Set;

/**
 * A function that can run many calls at once (e.g. one query for every row): batchCall answers each
 * run parameter; a call then reads its answer through ExpressionContext.tryGetBatchRunResult.
 */
public interface BOSBatchFunction extends BOSUDFunction {

    /**
     * The answer of each run is keyed by the run itself. Runs are unique by name and arguments
     * (see BatchFuncRunParam).
     */
    Map<BatchFuncRunParam, Object> batchCall(Set<BatchFuncRunParam> params);
}
