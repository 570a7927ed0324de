package kd.bos.entity.ca;

import java.io.Serializable;

/**
 * A field of a bill signed by the certificate authority (the bill type's SignField collection).
 * No member of it is read by this module.
 */
public class SignField implements Serializable {
    /**
     * Member-free; the fixed serial id keeps serialized settings readable.
     */
    private static final long serialVersionUID = -2469317440510361338L;
}
