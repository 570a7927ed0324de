package kd.bos.entity;

import kd.bos.dataentity.entity.DataEntityState;

/**
 * Data-entity state of a plain annotated class (user config, filter scheme ...), remembering the
 * class whose instances it describes.
 */
public class DefaultDataEntityState extends DataEntityState {
    private static final long serialVersionUID = -7345290478122431609L;
    /**
     * Fixed at construction; no setter replaces it.
     */
    private final Class<?> entityClass;

    public DefaultDataEntityState(Class<?> entityClass) {
        this.entityClass = entityClass;
    }
}
