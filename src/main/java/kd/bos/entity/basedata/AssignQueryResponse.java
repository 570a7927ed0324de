package kd.bos.entity.basedata;

import java.io.Serializable;

/**
 * Answer of the base data service to an assignment query; the default service answers an empty
 * one.
 */
public class AssignQueryResponse implements Serializable {
    /**
     * Member-free; an empty answer carries nothing.
     */
    private static final long serialVersionUID = 5147720410186920513L;
}
