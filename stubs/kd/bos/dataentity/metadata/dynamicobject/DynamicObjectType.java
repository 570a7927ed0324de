// Stand-in for the platform's data-entity layer: a runtime-defined type of DynamicObject (name, table alias,
// DB route, ordered properties); base of the module's entity types.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IModifierProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String alias;
    private LocaleString displayName;
    private String dbRouteKey;
    private String extendName;
    private String cacheFlag;
    private boolean dbIgnore;
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection(new ArrayList<>(), this);
    private List<ISimpleProperty> sortProperties = new ArrayList<>();
    private transient IDataEntityType parent;
    /** Set on shared cached types (also by reflection): their properties may no longer change. */
    private boolean unmodifiable;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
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
    @SimplePropertyAttribute(name = "DBRouteKey")
    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /** The name plus the property selection of an extracted sub-type, e.g. "bill[a,b]"; else the name. */
    @Override
    public String getExtendName() {
        return extendName == null ? name : extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    public String getCacheFlag() {
        return cacheFlag;
    }

    public void setCacheFlag(String cacheFlag) {
        this.cacheFlag = cacheFlag;
    }

    @Override
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public boolean isUnmodifiable() {
        return unmodifiable;
    }

    public void setUnmodifiable(boolean unmodifiable) {
        this.unmodifiable = unmodifiable;
    }

    @Override
    @CollectionPropertyAttribute(name = "Properties", collectionItemPropertyType = DynamicProperty.class)
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    /** Adds the property at the end; one with the same name already there is replaced in its place. */
    public void addProperty(DynamicProperty prop) {
        checkModifiable();
        IDataEntityProperty old = properties.get(prop.getName());
        if (old == null || !old.getName().equals(prop.getName())) {
            properties.add(prop);
        } else if (old != prop) {
            properties.set(properties.indexOf(old), prop);
            sortProperties.replaceAll(p -> p == old && prop instanceof ISimpleProperty ? (ISimpleProperty) prop : p);
        }
    }

    public DynamicSimpleProperty registerSimpleProperty(DynamicSimpleProperty prop) {
        addProperty(prop);
        return prop;
    }

    public DynamicComplexProperty registerComplexProperty(DynamicComplexProperty prop) {
        addProperty(prop);
        return prop;
    }

    public DynamicCollectionProperty registerCollectionProperty(DynamicCollectionProperty prop) {
        addProperty(prop);
        return prop;
    }

    /** Replaces all properties by the given ones, in their order. */
    public void resetProperties(List<IDataEntityProperty> props) {
        checkModifiable();
        DataEntityPropertyCollection col = new DataEntityPropertyCollection(new ArrayList<>(), this);
        col.addAll(props);
        this.properties = col;
        sortProperties.removeIf(p -> !col.contains(p));
    }

    private void checkModifiable() {
        if (unmodifiable) {
            throw new UnsupportedOperationException("The type " + name + " is shared and cannot be changed; clone it first.");
        }
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        for (IDataEntityProperty p : properties) {
            if (p instanceof ISimpleProperty && ((ISimpleProperty) p).isPrimaryKey()) {
                return (ISimpleProperty) p;
            }
        }
        return null;
    }

    /** The collection of per-language rows, if the type has one. */
    public DynamicCollectionProperty getLocaleProperty() {
        for (IDataEntityProperty p : properties) {
            if (p instanceof DynamicLocaleProperty) {
                return (DynamicCollectionProperty) p;
            }
        }
        return null;
    }

    public IModifierProperty getModifierProperty() {
        for (IDataEntityProperty p : properties) {
            if (p instanceof IModifierProperty) {
                return (IModifierProperty) p;
            }
        }
        return null;
    }

    /** The properties rows of this type are ordered by when read. */
    public List<ISimpleProperty> getSortProperties() {
        return sortProperties;
    }

    @Override
    public Class<?> getClrType() {
        return DynamicObject.class;
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }

    /**
     * A copy with copies of all properties (collection properties also copy their item types); the copy
     * is modifiable. Property afterClone hooks run once the copy holds all properties, those of collection
     * properties first, then the type's own afterClone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType t = (DynamicObjectType) super.clone();
        t.unmodifiable = false;
        DataEntityPropertyCollection col = new DataEntityPropertyCollection(new ArrayList<>(), t);
        for (IDataEntityProperty p : properties) {
            col.add(p instanceof DynamicProperty ? (IDataEntityProperty) ((DynamicProperty) p).clone() : p);
        }
        t.properties = col;
        t.sortProperties = new ArrayList<>();
        for (ISimpleProperty sp : sortProperties) {
            IDataEntityProperty c = col.get(sp.getName());
            t.sortProperties.add(c instanceof ISimpleProperty ? (ISimpleProperty) c : sp);
        }
        for (IDataEntityProperty p : col) {
            if (p instanceof DynamicCollectionProperty) {
                ((DynamicProperty) p).afterClone();
            }
        }
        for (IDataEntityProperty p : col) {
            if (p instanceof DynamicProperty && !(p instanceof DynamicCollectionProperty)) {
                ((DynamicProperty) p).afterClone();
            }
        }
        t.afterClone();
        return t;
    }

    protected void afterClone() {
    }

    @Override
    public String toString() {
        return getExtendName();
    }
}
