package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Reference to business base data.
 */
@SdkPublic
public class BizBasedataProp extends BasedataProp {

    /**
     * Fixed so serialized metadata stays readable when the class changes.
     */
    private static final long serialVersionUID = 25453242932004L;
}
