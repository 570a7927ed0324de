package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Currency field: base data of bd_currency; amounts and prices take their precision from it.
 */
@SdkPublic
public class CurrencyProp extends BasedataProp {

    private static final long serialVersionUID = 705800418406L;

    public CurrencyProp() {
        // Every currency field points at bd_currency, set once here.
        setBaseEntityId("bd_currency");
    }
}
