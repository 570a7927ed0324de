package kd.bos.entity;

import java.io.Serializable;

/**
 * Setting of a decimal field that sums its entry values into another field (the field's
 * SummaryToField complex property). No member of it is read by this module.
 */
public class SummaryToField implements Serializable {
    /**
     * Member-free; the fixed serial id keeps serialized settings readable.
     */
    private static final long serialVersionUID = -1043526190587412187L;
}
