package kd.bos.entity.datamodel.events;

/**
 * Sent before an entry is filled with many rows at once.
 */
public class BeforeBatchFillEntryArgs {
}
