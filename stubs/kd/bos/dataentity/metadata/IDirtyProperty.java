// Stand-in for the platform's data-entity layer: a property whose value must always be treated as changed when saved.
package kd.bos.dataentity.metadata;

public interface IDirtyProperty {
    boolean isDirty();
}
