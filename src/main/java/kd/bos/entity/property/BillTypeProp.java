package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Bill type field: base data of bos_billtype, named by the bill entity's billType.
 */
@SdkPublic
public class BillTypeProp extends BasedataProp {

    private static final long serialVersionUID = 28662233079124L;

    public BillTypeProp() {
        // Every bill type field points at bos_billtype, set once here.
        setBaseEntityId("bos_billtype");
    }
}
