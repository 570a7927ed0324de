// Stand-in for the platform's data-entity layer: the state flags of a data object or collection (read
// from the database, changed since). Nothing in this module reads a flag back, so none is kept.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;

    public void setFromDatabase(boolean fromDatabase) {
    }

    public void setBizChanged(boolean bizChanged) {
    }
}
