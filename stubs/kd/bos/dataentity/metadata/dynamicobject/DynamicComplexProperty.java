// Stand-in for the platform's data-entity layer: a property holding one referenced DynamicObject, with an
// optional companion property (refIdPropName) holding the referenced primary key.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
    private static final long serialVersionUID = 1L;
    private IDataEntityType complexType;
    private String refIdPropName;

    public DynamicComplexProperty() {
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType == null ? DynamicObject.class : propertyType;
    }

    @Override
    public IDataEntityType getComplexType() {
        return complexType;
    }

    public IDataEntityType getComplexType(Object dataEntity) {
        return getComplexType();
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        IDataEntityType t = getComplexType();
        return t instanceof DynamicObjectType ? (DynamicObjectType) t : null;
    }

    @Override
    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    /** Storing an object also stores its primary key into the ref-id property, when there is one. */
    @Override
    public void setDTValueFast(DynamicObject dataEntity, Object value) {
        super.setDTValueFast(dataEntity, value);
        IDataEntityProperty refId = getRefIdProp();
        if (refId != null && refId != this && value instanceof DynamicObject) {
            refId.setValueFast(dataEntity, ((DynamicObject) value).getPkValue());
        }
    }
}
