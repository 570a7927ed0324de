// Stand-in for the platform's data-entity layer: how cached data objects of a type are handed out: shared as
// they are (Share) or copied for each reader (None).
package kd.bos.dataentity.metadata;

public enum DataEntityCacheType {
    None, Share
}
