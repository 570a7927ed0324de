package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Accounting period field: base data of bd_period.
 */
@SdkPublic
public class PeriodProp extends BasedataProp {

    private static final long serialVersionUID = 11864833213815L;

    public PeriodProp() {
        // The referenced entity is fixed to bd_period when the field is created.
        setBaseEntityId("bd_period");
    }
}
