// Stand-in for the platform's data-entity layer: anything that has a name in the metadata model.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
