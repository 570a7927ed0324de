package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Unit price field: an amount whose row scale is the price precision ("priceprecision") of its
 * currency.
 */
@SdkPublic
public class PriceProp extends AmountProp {

    private static final long serialVersionUID = 4408297931861390624L;

    @Override
    protected String getPrecisionPropName() {
        // The row scale comes from the control object's "priceprecision" property.
        return "priceprecision";
    }

    @Override
    public String getClientType() {
        return "price";
    }
}
