// Stand-in for the platform's data-entity layer: base of plain Java classes persisted through their
// annotated getters (see OrmUtils.getDataEntityType); keeps the object's data-entity state.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public abstract class ClrDataEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private DataEntityState dataEntityState = new DataEntityState();

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public void setDataEntityState(DataEntityState dataEntityState) {
        this.dataEntityState = dataEntityState;
    }
}
