package kd.bos.entity.datamodel.events;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

/**
 * Passed to an IRegisterPropertyListener: the entity type to register properties on and the
 * fields being selected. The listener returns it with the dimension it registered and, if any,
 * the filter on that dimension.
 */
public class RegisterPropertyArgs {

    /**
     * Listeners register onto this type, so a caller passes a clone when the main type must stay
     * unchanged.
     */
    private final EntityType entityType;
    private final List<String> selectFields;
    /**
     * Null until a listener registers a dimension and sets it.
     */
    private String dimensionPropName;
    /**
     * Optional; stays null when the registered dimension needs no filter.
     */
    private QFilter qFilter;

    public RegisterPropertyArgs(EntityType entityType, List<String> selectFields) {
        this.entityType = entityType;
        this.selectFields = selectFields;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public String getDimensionPropName() {
        return dimensionPropName;
    }

    public void setDimensionPropName(String dimensionPropName) {
        this.dimensionPropName = dimensionPropName;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
