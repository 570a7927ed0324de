// Stand-in for the platform's data-entity layer: a property holding a DynamicObjectCollection of rows of
// an item type (entries, multi-select values, locale rows).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    private static final long serialVersionUID = 1L;
    protected DynamicObjectType _collectionItemPropertyType;
    private String fkFieldName;

    public DynamicCollectionProperty() {
    }

    public DynamicCollectionProperty(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, DynamicObjectCollection.class);
        setItemType(dynamicItemPropertyType);
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType == null ? DynamicObjectCollection.class : propertyType;
    }

    @Override
    @ComplexPropertyAttribute(name = "ItemType")
    public IDataEntityType getItemType() {
        return _collectionItemPropertyType;
    }

    public void setItemType(IDataEntityType itemType) {
        this._collectionItemPropertyType = (DynamicObjectType) itemType;
        if (itemType != null && getParent() != null) {
            _collectionItemPropertyType.setParent(getParent());
        }
    }

    /** The column of the rows' table holding the id of the parent row (foreign key); null when not set. */
    @SimplePropertyAttribute(name = "FkFieldName")
    public String getFkFieldName() {
        return fkFieldName;
    }

    public void setFkFieldName(String fkFieldName) {
        this.fkFieldName = fkFieldName;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return _collectionItemPropertyType;
    }

    @Override
    public void setParent(IDataEntityType parent) {
        super.setParent(parent);
        if (_collectionItemPropertyType != null && parent != null) {
            _collectionItemPropertyType.setParent(parent);
        }
    }

    /** The collection is created, empty, on first read. */
    @Override
    public Object getDTValueFast(DynamicObject dataEntity) {
        Object v = super.getDTValueFast(dataEntity);
        if (v == null) {
            v = createBlankCollectonObject(dataEntity);
            super.setDTValueFast(dataEntity, v);
        }
        return v;
    }

    /** Stores the given collection (or a new one holding the given rows) and reports the change. */
    @Override
    protected void setValuePrivate(DynamicObject dataEntity, Object newValue) {
        Object old = super.getDTValueFast(dataEntity);
        DynamicObjectCollection col;
        if (newValue instanceof DynamicObjectCollection) {
            col = (DynamicObjectCollection) newValue;
            col.setParent(dataEntity);
        } else {
            col = createBlankCollectonObject(dataEntity);
            if (newValue instanceof Iterable) {
                for (Object row : (Iterable<?>) newValue) {
                    col.add((DynamicObject) row);
                }
            }
        }
        super.setDTValueFast(dataEntity, col);
        onPropertyChanged(dataEntity, col, old);
    }

    protected DynamicObjectCollection createBlankCollectonObject(DynamicObject parent) {
        return new DynamicObjectCollection(_collectionItemPropertyType, parent);
    }

    /** A copied collection property gets its own copy of the item type. */
    @Override
    protected void afterClone() {
        super.afterClone();
        if (_collectionItemPropertyType != null) {
            try {
                DynamicObjectType t = (DynamicObjectType) _collectionItemPropertyType.clone();
                t.setParent(getParent());
                _collectionItemPropertyType = t;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
