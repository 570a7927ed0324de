// Stand-in for the platform's data-entity layer: objects told by the deserializer when their properties
// start and finish being filled.
package kd.bos.dataentity.entity;

public interface ISupportInitialize {
    void beginInit();

    void endInit();
}
