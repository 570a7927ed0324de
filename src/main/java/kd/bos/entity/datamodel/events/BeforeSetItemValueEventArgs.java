package kd.bos.entity.datamodel.events;

/**
 * Sent before a reference field is set by a number.
 */
public class BeforeSetItemValueEventArgs {
}
