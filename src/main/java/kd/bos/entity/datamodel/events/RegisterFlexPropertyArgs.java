package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

/**
 * One flex dimension registered on an entity type: the flex type's property, the dimension
 * property made for it, the base data property inside the dimension (null for text dimensions)
 * and the entity type it was registered on.
 */
public class RegisterFlexPropertyArgs {

    private final IDataEntityProperty flexProperty;
    private final BasedataProp dimensionProp;
    private final BasedataProp baseProp;
    private final MainEntityType entityType;

    public RegisterFlexPropertyArgs(IDataEntityProperty flexProperty, BasedataProp dimensionProp, BasedataProp baseProp,
            MainEntityType entityType) {
        this.flexProperty = flexProperty;
        this.dimensionProp = dimensionProp;
        this.baseProp = baseProp;
        this.entityType = entityType;
    }

    /**
     * The dimension property made for flexProperty; baseProp, when present, sits inside it.
     */
    public BasedataProp getDimensionProp() {
        return dimensionProp;
    }

    /**
     * Null for text dimensions; check before use.
     */
    public BasedataProp getBaseProp() {
        return baseProp;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }
}
