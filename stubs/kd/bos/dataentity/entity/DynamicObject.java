// Stand-in for the platform's data-entity layer: a data object of a DynamicObjectType; its values live in
// a data storage with one slot per property (the property's ordinal).
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.exception.ORMArgInvalidException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType dt;
    private IDataStorage dataStorage = new ArrayStorage(new Object[0]);
    private transient Object parent;
    private DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject() {
    }

    public DynamicObject(DynamicObjectType dt) {
        this.dt = dt;
    }

    public DynamicObjectType getDataEntityType() {
        return dt;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dt;
    }

    public Object getPkValue() {
        ISimpleProperty pk = dt == null ? null : dt.getPrimaryKey();
        return pk == null ? null : pk.getValueFast(this);
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public IDataStorage getDataStorage() {
        return dataStorage;
    }

    public void setDataStorage(IDataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }

    public boolean containsProperty(String name) {
        return dt != null && dt.getProperties().containsKey(name);
    }

    /** The property of this object's type, or ORMArgInvalidException when the type has none by that name. */
    public IDataEntityProperty getProperty(String name) {
        IDataEntityProperty p = dt == null ? null : dt.getProperties().get(name);
        if (p == null) {
            throw new ORMArgInvalidException("ormArgInvalid", String.format("The entity type %s has no property %s.",
                    dt == null ? null : dt.getName(), name));
        }
        return p;
    }

    public Object get(String name) {
        return getProperty(name).getValue(this);
    }

    public Object get(IDataEntityProperty property) {
        return property.getValue(this);
    }

    public void set(String name, Object value) {
        getProperty(name).setValue(this, value);
    }

    public String getString(String name) {
        return toStr(get(name));
    }

    private static String toStr(Object v) {
        return v == null ? null : v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v.toString();
    }

    public Date getDate(String name) {
        return (Date) ObjectConverter.convert(get(name), Date.class, false);
    }

    public BigDecimal getBigDecimal(String name) {
        return getBigDecimal(name, false);
    }

    /** With enableNull, an empty value reads as null; otherwise as 0. */
    public BigDecimal getBigDecimal(String name, boolean enableNull) {
        return (BigDecimal) ObjectConverter.convert(get(name), BigDecimal.class, !enableNull);
    }

    public long getLong(String name) {
        return (Long) ObjectConverter.convert(get(name), Long.class, true);
    }

    public int getInt(String name) {
        return (Integer) ObjectConverter.convert(get(name), Integer.class, true);
    }

    public boolean getBoolean(String name) {
        return (Boolean) ObjectConverter.convert(get(name), Boolean.class, true);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return (DynamicObject) get(property);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
        return (DynamicObjectCollection) get(property);
    }

    @Override
    public String toString() {
        return (dt == null ? "DynamicObject" : dt.getName()) + "{pk=" + getPkValue() + "}";
    }

    /** Slots indexed by property ordinal, grown when the type gained properties. */
    private static final class ArrayStorage implements IDataStorage, Serializable {
        private static final long serialVersionUID = 1L;
        private Object[] values;

        ArrayStorage(Object[] values) {
            this.values = values;
        }

        @Override
        public Object getLocalValue(IDataEntityProperty property) {
            int i = property.getOrdinal();
            return i >= 0 && i < values.length ? values[i] : null;
        }

        @Override
        public void setLocalValue(IDataEntityProperty property, Object value) {
            int i = property.getOrdinal();
            if (i < 0) {
                throw new IllegalStateException("Property " + property.getName() + " belongs to no type.");
            }
            if (i >= values.length) {
                values = Arrays.copyOf(values, i + 1);
            }
            values[i] = value;
        }

        @Override
        public IDataStorage memberClone() {
            return new ArrayStorage(values.clone());
        }
    }
}
