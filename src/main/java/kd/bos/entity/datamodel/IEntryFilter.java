package kd.bos.entity.datamodel;

/**
 * Marks a store of entry rows (the model repository, the model cache) whose rows can be seen
 * through an entry filter. It adds no members of its own.
 */
public interface IEntryFilter {
}
