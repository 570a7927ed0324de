package kd.bos.entity.datamodel.events;

/**
 * Sent while a new data object is created.
 */
public class BizDataEventArgs {
}
