/*
 * Both register callbacks take the dimension from the args given at construction, pick the header
 * or entry type through getTargetType, add the property there only when no property of that name
 * exists yet, then write the dimension's name into the passed args and return them. A null return
 * means nothing was registered. registerSimpleProperty adds the dimension's id property and
 * registerComplexProperty adds the base-data property itself.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;
import kd.bos.entity.datamodel.events.RegisterPropertyArgs;

/**
 * Registers one flex dimension (the base-data property "<flex field>_<dimension>" and its id
 * property) on the entity type a query runs on, at the entity (header or entry) that holds it.
 */
public class FlexPropRegisterPropertyListener implements IRegisterPropertyListener {

    private final RegisterFlexPropertyArgs registerFlexPropertyArgs;

    public FlexPropRegisterPropertyListener(RegisterFlexPropertyArgs registerFlexPropertyArgs) {
        this.registerFlexPropertyArgs = registerFlexPropertyArgs;
    }

    public RegisterFlexPropertyArgs getRegisterFlexPropertyArgs() {
        return registerFlexPropertyArgs;
    }

    @Override
    public RegisterPropertyArgs registerSimpleProperty(RegisterPropertyArgs args) {
        BasedataProp dimensionProp = registerFlexPropertyArgs.getDimensionProp();
        // Returns null with no dimension, or when its id companion is not a DynamicSimpleProperty,
        // because the cast two lines down and registerSimpleProperty both need that type.
        if (dimensionProp == null || !(dimensionProp.getRefIdProp() instanceof DynamicSimpleProperty)) {
            return null;
        }
        DynamicObjectType target = getTargetType(args.getEntityType(), dimensionProp);
        DynamicSimpleProperty refId = (DynamicSimpleProperty) dimensionProp.getRefIdProp();
        // The name check lets the same dimension be registered more than once without adding its
        // id property twice to the same type.
        if (target.getProperties().get(refId.getName()) == null) {
            target.registerSimpleProperty(refId);
        }
        // The name recorded is the base-data dimension's, not the id property's, so callers see
        // one name from both callbacks.
        args.setDimensionPropName(dimensionProp.getName());
        return args;
    }

    @Override
    public RegisterPropertyArgs registerComplexProperty(RegisterPropertyArgs args) {
        BasedataProp dimensionProp = registerFlexPropertyArgs.getDimensionProp();
        if (dimensionProp == null) {
            return null;
        }
        DynamicObjectType target = getTargetType(args.getEntityType(), dimensionProp);
        // As with the id property, an existing property of the same name is kept rather than
        // registered again.
        if (target.getProperties().get(dimensionProp.getName()) == null) {
            target.registerComplexProperty(dimensionProp);
        }
        args.setDimensionPropName(dimensionProp.getName());
        return args;
    }

    /**
     * The entity of the query type named like the dimension's own parent (an entry), else the
     * query type itself.
     */
    private static DynamicObjectType getTargetType(EntityType entityType, BasedataProp dimensionProp) {
        IDataEntityType parent = dimensionProp.getParent();
        // For example, a dimension whose parent is "entryentity" on a main type "bill" is looked
        // up in getAllEntities under "entryentity". A parent named like the query type, or a query
        // type that is not a MainEntityType, keeps the query type.
        if (parent != null && entityType instanceof MainEntityType && !parent.getName().equals(entityType.getName())) {
            EntityType entry = ((MainEntityType) entityType).getAllEntities().get(parent.getName());
            if (entry != null) {
                return entry;
            }
        }
        return entityType;
    }
}
