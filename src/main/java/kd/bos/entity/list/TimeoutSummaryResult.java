/*
 * A summary result that can carry an async state instead of a value; when the state is set, the
 * client map holds a status tag in place of the formatted number.
 */
package kd.bos.entity.list;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TimeoutSummaryResult extends SummaryResult {

    private AsyncSummaryEnum asyncSummaryEnum;

    public AsyncSummaryEnum getAsyncSummaryEnum() {
        return asyncSummaryEnum;
    }

    public TimeoutSummaryResult() {
    }

    public TimeoutSummaryResult(String fieldName, BigDecimal result, int summary) {
        super(fieldName, result, summary);
    }

    /**
     * Only this constructor sets the state, and there is no setter, so each instance keeps the
     * state it was built with.
     */
    public TimeoutSummaryResult(String fieldName, BigDecimal result, int summary,AsyncSummaryEnum asyncSummaryEnum) {
        super(fieldName, result, summary);
        this.asyncSummaryEnum = asyncSummaryEnum;
    }

    @Override
    public Map<String, Object> createSummaryResultMap() {
        // E.g. TIMEOUT on field "amt" gives {"amt": "<timeout/>"}, and the number is not formatted
        // at all; with no state the parent's formatted value is returned.
        if (asyncSummaryEnum != null) {
            Map<String, Object> summaryResultMap = new HashMap<>();
            summaryResultMap.put(getFieldName(), String.format("<%s/>", asyncSummaryEnum.getTag()));
            return summaryResultMap;
        }
        return super.createSummaryResultMap();
    }
}
