package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * City field: base data of bd_city.
 */
@SdkPublic
public class CityProp extends BasedataProp {

    private static final long serialVersionUID = 19582797153682L;

    public CityProp() {
        // Every city field points at bd_city, set once here.
        setBaseEntityId("bd_city");
    }
}
