/*
 * One summary value of a list column: the field key, the summary type code and a NumberPrecision
 * holding the computed number with its precision and sign. Values accumulate through addResult.
 * The result reaches the client as a one-entry map from field key to formatted text, and
 * subclasses override that map to send status tags or currency groups. The NumberPrecision getter
 * is bound to the custom Jackson serializer and deserializer, so the concrete NumberPrecision
 * class survives JSON.
 */
package kd.bos.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 汇总计算的结果
 * fieldName 字段的 标识。传列表列的key，分录传 分录key.key
 * numberPrecision: 汇总的计算结果及其精度、符号
 * summary: 汇总的类型
 */
@SdkPublic
public class SummaryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private fields; GroupBySummaryResult assigns numberPrecision directly.
     */
    String fieldName;

    int summary;

    NumberPrecision numberPrecision;

    @SimplePropertyAttribute
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @JsonSerialize(using = NumberPrecisionSerializer.class)
    @JsonDeserialize(using = NumberPrecisionDeserializer.class)
    @ComplexPropertyAttribute
    public NumberPrecision getNumberPrecision() {
        return numberPrecision;
    }

    public void setNumberPrecision(NumberPrecision numberPrecision) {
        this.numberPrecision = numberPrecision;
    }

    /**
     * Leaves numberPrecision null, so addResult, toString, toFmtString and createSummaryResultMap
     * throw NullPointerException until setNumberPrecision is called.
     */
    public SummaryResult() {
    }

    public SummaryResult(String fieldName, BigDecimal result, int summary) {
        this.fieldName = fieldName;
        this.numberPrecision = new NumberPrecision(result);
        this.summary = summary;
    }

    /**
     * After numberPrecision.addResult folds the value in, the object is replaced by a new
     * NumberPrecision built from precision, sign, showSign and the result only. Any other setting,
     * such as grouping or format, and any subclass type are dropped at that point.
     */
    public void addResult(BigDecimal result) {

        numberPrecision.addResult(result);
        numberPrecision = new NumberPrecision(numberPrecision.getPrecision(), numberPrecision.getSign(),
                numberPrecision.isShowSign(), numberPrecision.getResult());
    }

    @Override
    public String toString() {
        return numberPrecision.toString();
    }

    public String toFmtString() {
        return numberPrecision.getFmtString();
    }

    /**
     * 
     * 返回格式 { 'Fmoney' : '789.00', ... }
     * 
     */
    public Map<String, Object> createSummaryResultMap() {

        // Only the formatted text is sent; a null field name becomes a null key, which HashMap
        // accepts.
        Map<String, Object> summaryResultMap = new HashMap<>();
        summaryResultMap.put(getFieldName(), toFmtString());

        return summaryResultMap;
    }
}
