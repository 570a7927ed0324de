package kd.bos.entity.datamodel.events;

/**
 * Sent before rows are added to an entry.
 */
public class BeforeAddRowEventArgs {
}
