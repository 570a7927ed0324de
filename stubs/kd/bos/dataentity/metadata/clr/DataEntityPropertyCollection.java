// Stand-in for the platform's data-entity layer: the ordered properties of a type, looked up by name
// (exact name first, then ignoring case); adding a property makes the owner its parent.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private static final long serialVersionUID = 1L;
    private transient IDataEntityType owner;

    public DataEntityPropertyCollection(Collection<? extends IDataEntityProperty> props, IDataEntityType owner) {
        this.owner = owner;
        for (IDataEntityProperty p : props) {
            add(p);
        }
    }

    @Override
    public boolean add(IDataEntityProperty prop) {
        attach(prop, size());
        return super.add(prop);
    }

    @Override
    public IDataEntityProperty set(int index, IDataEntityProperty prop) {
        attach(prop, index);
        return super.set(index, prop);
    }

    private void attach(IDataEntityProperty prop, int ordinal) {
        if (prop instanceof DynamicProperty) {
            DynamicProperty dp = (DynamicProperty) prop;
            if (owner != null) {
                dp.setParent(owner);
            }
            dp.setOrdinal(ordinal);
        } else if (prop instanceof DataEntityType.ClrProperty) {
            DataEntityType.ClrProperty cp = (DataEntityType.ClrProperty) prop;
            if (owner != null) {
                cp.setParent(owner);
            }
            cp.setOrdinal(ordinal);
        }
    }

    @Override
    public boolean addAll(Collection<? extends IDataEntityProperty> props) {
        for (IDataEntityProperty p : props) {
            add(p);
        }
        return !props.isEmpty();
    }

    public IDataEntityProperty get(String name) {
        if (name == null) {
            return null;
        }
        for (IDataEntityProperty p : this) {
            if (name.equals(p.getName())) {
                return p;
            }
        }
        for (IDataEntityProperty p : this) {
            if (name.equalsIgnoreCase(p.getName())) {
                return p;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public List<ISimpleProperty> getSimpleProperties(boolean onlyDbProperty) {
        return select(ISimpleProperty.class, onlyDbProperty);
    }

    public List<IComplexProperty> getComplexProperties(boolean onlyDbProperty) {
        return select(IComplexProperty.class, onlyDbProperty);
    }

    public List<ICollectionProperty> getCollectionProperties(boolean onlyDbProperty) {
        return select(ICollectionProperty.class, onlyDbProperty);
    }

    private <T> List<T> select(Class<T> kind, boolean onlyDbProperty) {
        List<T> list = new ArrayList<>();
        for (IDataEntityProperty p : this) {
            if (kind.isInstance(p) && !(onlyDbProperty && p.isDbIgnore())) {
                list.add(kind.cast(p));
            }
        }
        return list;
    }
}
