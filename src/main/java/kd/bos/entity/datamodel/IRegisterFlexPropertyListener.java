package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;

/**
 * Callback told of each flex dimension property a flex field registers.
 */
@FunctionalInterface
public interface IRegisterFlexPropertyListener {

    /**
     * Called once per registered dimension; args.getBaseProp() is null for text dimensions.
     */
    void registerProperty(RegisterFlexPropertyArgs args);
}
