package kd.bos.entity.qing;

import java.io.Serializable;

/**
 * An entry of the entity described to the analysis (Qing) side.
 */
public class EntryEntity implements Serializable {

    /**
     * Fixed UID keeps the serialized form stable for the analysis side.
     */
    private static final long serialVersionUID = 2964093917358405726L;
}
