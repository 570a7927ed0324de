/*
 * Decimal field for an exchange rate that names, by field key, the original and target currency
 * fields of its entity. The two keys are designer settings serialized as OriginalCurrencyFieldKey
 * and TargetCurrencyFieldKey. Its list column is an exchange-rate column.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.ExchangeRateColumnDesc;
import kd.sdk.annotation.SdkPublic;

/**
 * Exchange rate between two currency fields of the same entity, the original and the target.
 */
@SdkPublic
public class ExchangeRateProp extends DecimalProp {

    private static final long serialVersionUID = 8232170393151447762L;

    private String originalCurrencyFieldKey;
    private String targetCurrencyFieldKey;

    /**
     * Only the key is kept; nothing in this class checks that a field with that key exists or
     * holds a currency.
     */
    @SimplePropertyAttribute(name = "OriginalCurrencyFieldKey")
    public String getOriginalCurrencyFieldKey() {
        return originalCurrencyFieldKey;
    }

    public void setOriginalCurrencyFieldKey(String originalCurrencyFieldKey) {
        this.originalCurrencyFieldKey = originalCurrencyFieldKey;
    }

    @SimplePropertyAttribute(name = "TargetCurrencyFieldKey")
    public String getTargetCurrencyFieldKey() {
        return targetCurrencyFieldKey;
    }

    public void setTargetCurrencyFieldKey(String targetCurrencyFieldKey) {
        this.targetCurrencyFieldKey = targetCurrencyFieldKey;
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        // Builds the list column from the list field's key and field property.
        return new ExchangeRateColumnDesc(col.getKey(), this, col.getFieldProp());
    }
}
