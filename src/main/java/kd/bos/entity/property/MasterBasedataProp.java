package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * The master-data reference of a base data record (its masterid property), used when base data of one master is split by organisation.
 */
@SdkPublic
public class MasterBasedataProp extends BasedataProp {

    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 12169999975933L;
}
