package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * User field: base data of bos_user.
 */
@SdkPublic
public class UserProp extends BasedataProp {

    private static final long serialVersionUID = 15094937999695L;

    public UserProp() {
        // Every user field references bos_user base data.
        setBaseEntityId("bos_user");
    }
}
