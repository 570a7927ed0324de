// Stand-in for the platform's data-entity layer: a named property of a DynamicObjectType; its value lives
// in the data storage of each DynamicObject, at the property's ordinal.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class DynamicProperty implements IDataEntityProperty, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String alias;
    private LocaleString displayName;
    private boolean dbIgnore;
    private String tableGroup;
    protected Class<?> propertyType;
    private transient IDataEntityType parent;
    private int ordinal = -1;

    protected DynamicProperty() {
    }

    protected DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    @SimplePropertyAttribute(name = "Name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    @SimplePropertyAttribute(name = "Alias")
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    @SimplePropertyAttribute(name = "DisplayName")
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    @SimplePropertyAttribute(name = "DbIgnore")
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    @Override
    @SimplePropertyAttribute(name = "TableGroup")
    public String getTableGroup() {
        return tableGroup;
    }

    public void setTableGroup(String tableGroup) {
        this.tableGroup = tableGroup;
    }

    /** The value a new data object gets for this property; none in the base. */
    public Object getDefaultValue() {
        return null;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    /** Called when the property is put into a type's property collection. */
    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return getValueFast(checkEntity(dataEntity));
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return getDTValueFast((DynamicObject) dataEntity);
    }

    public Object getDTValueFast(DynamicObject dataEntity) {
        return dataEntity.getDataStorage().getLocalValue(this);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        setValuePrivate(checkEntity(dataEntity), value);
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        setDTValueFast((DynamicObject) dataEntity, value);
    }

    public void setDTValueFast(DynamicObject dataEntity, Object value) {
        dataEntity.getDataStorage().setLocalValue(this, value);
    }

    /** Puts a value read from the store, with no conversion or change notification. */
    public void loadValue(Object dataEntity, Object value) {
        setValueFast(dataEntity, value);
    }

    protected void setValuePrivate(DynamicObject dataEntity, Object newValue) {
        setValueFast(dataEntity, newValue);
    }

    /** Change hook after a value was replaced: marks the object's state as changed. */
    protected void onPropertyChanged(DynamicObject dataEntity, Object newValue, Object oldValue) {
        dataEntity.getDataEntityState().setBizChanged(true);
    }

    private DynamicObject checkEntity(Object dataEntity) {
        if (!(dataEntity instanceof DynamicObject)) {
            throw new IllegalArgumentException("Property " + name + " reads and writes DynamicObject values only, not "
                    + (dataEntity == null ? "null" : dataEntity.getClass().getName()));
        }
        return (DynamicObject) dataEntity;
    }

    /** A copy that belongs to no type yet; the copying type sets its parent and calls afterClone. */
    @Override
    public Object clone() {
        try {
            DynamicProperty p = (DynamicProperty) super.clone();
            p.parent = null;
            return p;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hook run on a copied property once its new parent type holds all copied properties. */
    protected void afterClone() {
    }

    public Map<String, Object> buildPlainStrMap() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("class", getClass().getName());
        data.put("name", name);
        data.put("alias", alias);
        data.put("ordinal", ordinal);
        data.put("parent", parent == null ? "null" : parent.getName());
        return data;
    }

    @Override
    public String toPlainString() {
        return buildPlainStrMap().toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
