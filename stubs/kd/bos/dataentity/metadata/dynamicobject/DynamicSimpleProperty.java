// Stand-in for the platform's data-entity layer: a property holding one plain value (text, number, date, ...).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private static final long serialVersionUID = 1L;
    private boolean primaryKey;
    private int dbType;
    private Object defaultValue;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType);
        this.defaultValue = defaultValue;
    }

    @Override
    @SimplePropertyAttribute(name = "IsPrimaryKey")
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** The java.sql.Types code of the column; 0 when unknown. */
    @Override
    @SimplePropertyAttribute(name = "DbType")
    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    /** The class name of the value type given at construction (written by the serializers); null when none was. */
    @SimplePropertyAttribute(name = "PropertyType")
    public String getPropertyTypeName() {
        return propertyType == null ? null : propertyType.getName();
    }

    public void setPropertyTypeName(String className) {
        this.propertyType = className == null ? null : TypesContainer.getOrRegister(className);
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean hasDefaultValue() {
        return getDefaultValue() != null;
    }

    /** An unset value reads as the default value (unless null is allowed). */
    @Override
    public Object getDTValueFast(DynamicObject dataEntity) {
        Object v = super.getDTValueFast(dataEntity);
        return v == null && !isEnableNull() ? getDefaultValue() : v;
    }

    /** A plain value (number, boolean, text, date) is stored converted to the property type. */
    @Override
    public void setValueFast(Object dataEntity, Object value) {
        Class<?> type = getPropertyType();
        if (value != null && type != null && !type.isInstance(value) && (Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == String.class || java.util.Date.class.isAssignableFrom(type))) {
            value = ObjectConverter.convert(value, type, false);
        }
        super.setValueFast(dataEntity, value);
    }

    /** Converts the value to the property type before storing it. */
    @Override
    protected void setValuePrivate(DynamicObject dataEntity, Object newValue) {
        Class<?> type = getPropertyType();
        if (newValue != null && type != null && !type.isInstance(newValue)) {
            newValue = ObjectConverter.convert(newValue, type, false);
        }
        setValueFast(dataEntity, newValue);
    }
}
