package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

/**
 * Finds, from the active row of a formula, the row of the entity that owns a member (the row
 * itself, or its parent entry row or header).
 */
public interface IRowHandler {

    /** The row of the owning entity for this active row, or null when there is none. */
    DynamicObject getRow(Object activeRow);

    /**
     * The level of an entity below its main entity: main 0, entry 1, sub-entry 2 (one more per
     * parent); null is -1.
     */
    static int getEntityLevel(EntityType entityType) {
        if (entityType == null) {
            return -1;
        }
        int level = 0;
        IDataEntityType parent = entityType;
        // Stops at the main entity or at a type without a parent. A sub-entry under an entry under
        // the main entity gives 2.
        while (!(parent instanceof MainEntityType) && parent.getParent() != null) {
            parent = parent.getParent();
            level++;
        }
        return level;
    }
}
