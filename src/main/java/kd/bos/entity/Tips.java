package kd.bos.entity;

import java.io.Serializable;

/**
 * Control tips of a report column (its CtlTips complex property). No member of it is read by this
 * module.
 */
public class Tips implements Serializable {
    /**
     * Member-free; the fixed serial id keeps serialized tips readable.
     */
    private static final long serialVersionUID = 2310651838147004937L;
}
