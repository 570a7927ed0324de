// Stand-in for the platform's data-entity layer: base of plain Java classes persisted through their
// annotated getters (see OrmUtils.getDataEntityType).
package kd.bos.dataentity.entity;

import java.io.Serializable;

public abstract class ClrDataEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
