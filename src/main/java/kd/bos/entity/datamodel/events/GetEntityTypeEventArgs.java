package kd.bos.entity.datamodel.events;

/**
 * Sent when a model takes its entity type.
 */
public class GetEntityTypeEventArgs {
}
