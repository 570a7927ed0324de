package kd.bos.entity.basedata;

import java.io.Serializable;

/**
 * Result of cancelling the assignment of base data to an organisation; the default base data
 * service cancels nothing and returns none.
 */
public class CancelAssignResult implements Serializable {
    /**
     * Member-free; nothing is carried back.
     */
    private static final long serialVersionUID = -8032954418776260145L;
}
