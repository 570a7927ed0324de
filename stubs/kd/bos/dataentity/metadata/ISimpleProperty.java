// Stand-in for the platform's data-entity layer: a property holding a plain value (text, number, date, ...).
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    boolean isPrimaryKey();

    int getDbType();

    Object getDefaultValue();

    default boolean isEncrypt() {
        return false;
    }
}
