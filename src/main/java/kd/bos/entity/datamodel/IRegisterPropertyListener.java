package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.RegisterPropertyArgs;

/**
 * Registers extra (e.g. flex dimension) properties on a cloned entity type before a query runs.
 * Each call returns the args describing what it registered (the dimension and an optional filter),
 * or null when it registered nothing.
 */
public interface IRegisterPropertyListener {

    /**
     * Return null when nothing was registered; otherwise the caller reads the dimension and filter
     * from the returned args.
     */
    RegisterPropertyArgs registerSimpleProperty(RegisterPropertyArgs args);

    RegisterPropertyArgs registerComplexProperty(RegisterPropertyArgs args);
}
