/*
 * Extends the timeout-aware summary with an optional per-currency group, so that a grouped amount
 * can reach the client as an abbreviation/value pair instead of a single formatted number.
 */
package kd.bos.entity.list;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.entity.datamodel.NumberPrecision;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class GroupBySummaryResult extends TimeoutSummaryResult {

    //多币别分组内容
    private AmountGroupInfo amountGroupInfo;

    public AmountGroupInfo getAmountGroupInfo() {
        return amountGroupInfo;
    }

    public GroupBySummaryResult() {
    }

    public GroupBySummaryResult(String fieldName, BigDecimal result, int summary) {
        super(fieldName, result, summary);
    }

    /**
     * The precision's result goes to the parent, which wraps it in a fresh NumberPrecision; a
     * non-null precision then replaces that object so its own scale and sign settings are kept,
     * while null leaves the parent's NumberPrecision(null).
     */
    public GroupBySummaryResult(String fieldName, NumberPrecision numberPrecision, int summary, AmountGroupInfo amountGroupInfo) {
        super(fieldName,numberPrecision != null? numberPrecision.getResult(): null, summary);

        if(numberPrecision != null) this.numberPrecision = numberPrecision;
        this.amountGroupInfo = amountGroupInfo;
    }

    @Override
    public Map<String, Object> createSummaryResultMap() {

        Map<String, Object> summaryResultMap = super.createSummaryResultMap();
        if(amountGroupInfo != null){
            summaryResultMap.put(getFieldName(), amountGroupInfo.createClientMap());
        }else if(getAsyncSummaryEnum() != null){
            summaryResultMap.put(getFieldName(), "");
        }
        return summaryResultMap;
    }
}
