// Stand-in for the platform's data-entity layer: a property holding one plain value (text, number, date, ...).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private static final long serialVersionUID = 1L;
    private boolean primaryKey;
    private int dbType;
    private boolean localizable;
    private boolean enableNull;
    private Object defaultValue;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType);
        this.defaultValue = defaultValue;
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue, boolean primaryKey) {
        this(name, propertyType, defaultValue);
        this.primaryKey = primaryKey;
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

    @Override
    public boolean isLocalizable() {
        return localizable;
    }

    public void setLocalizable(boolean localizable) {
        this.localizable = localizable;
    }

    @Override
    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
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
