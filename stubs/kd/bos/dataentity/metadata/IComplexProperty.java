// Stand-in for the platform's data-entity layer: a property holding one referenced data object.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
    IDataEntityType getComplexType();

    String getRefIdPropName();

    default IDataEntityProperty getRefIdProp() {
        String name = getRefIdPropName();
        return name == null || getParent() == null ? null : getParent().getProperties().get(name);
    }
}
