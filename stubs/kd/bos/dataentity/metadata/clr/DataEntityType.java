// Stand-in for the platform's data-entity layer: the type of a plain Java class, read from its annotations:
// the class's DataEntityTypeAttribute (table, DB route) and its getters marked SimplePropertyAttribute,
// ComplexPropertyAttribute or CollectionPropertyAttribute (each a property; setter "set" + getter's base name).
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;

public class DataEntityType implements IDataEntityType {
    private final Class<?> clrType;
    private String name;
    private String alias;
    private String dbRouteKey;
    private final DataEntityPropertyCollection properties;

    public DataEntityType(Class<?> clrType) {
        this.clrType = clrType;
        this.name = clrType.getSimpleName();
        DataEntityTypeAttribute a = clrType.getAnnotation(DataEntityTypeAttribute.class);
        if (a != null) {
            if (!a.name().isEmpty()) {
                this.name = a.name();
            }
            this.alias = a.tableName();
            this.dbRouteKey = a.dbRouteKey();
        }
        this.properties = new DataEntityPropertyCollection(readProperties(clrType), this);
    }

    /** The annotated public getters, those of base classes first, each class's by name. */
    private List<IDataEntityProperty> readProperties(Class<?> cls) {
        List<Method> getters = new ArrayList<>();
        for (Method m : cls.getMethods()) {
            if (!m.isBridge() && !Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0
                    && m.getReturnType() != void.class
                    && (m.isAnnotationPresent(SimplePropertyAttribute.class) || m.isAnnotationPresent(ComplexPropertyAttribute.class)
                            || m.isAnnotationPresent(CollectionPropertyAttribute.class))) {
                getters.add(m);
            }
        }
        getters.sort(Comparator.comparingInt((Method m) -> depth(m.getDeclaringClass())).thenComparing(Method::getName));
        List<IDataEntityProperty> list = new ArrayList<>();
        for (Method g : getters) {
            String base = g.getName().startsWith("is") ? g.getName().substring(2)
                    : g.getName().startsWith("get") ? g.getName().substring(3) : g.getName();
            Method setter = findSetter(cls, "set" + base, g.getReturnType());
            SimplePropertyAttribute sa = g.getAnnotation(SimplePropertyAttribute.class);
            ComplexPropertyAttribute ca = g.getAnnotation(ComplexPropertyAttribute.class);
            CollectionPropertyAttribute la = g.getAnnotation(CollectionPropertyAttribute.class);
            ClrProperty p;
            if (sa != null) {
                p = new SimpleProperty(sa.name().isEmpty() ? base : sa.name(), g, setter, sa);
            } else if (ca != null) {
                p = new ComplexProperty(ca.name().isEmpty() ? base : ca.name(), g, setter);
            } else {
                p = new CollectionProperty(la.name().isEmpty() ? base : la.name(), g, setter, la.collectionItemPropertyType());
            }
            // A subclass's getter wins over a base class's one written under the same name.
            list.removeIf(o -> o.getName().equals(p.getName()));
            list.add(p);
        }
        return list;
    }

    private static int depth(Class<?> c) {
        int d = 0;
        for (Class<?> x = c; x != null; x = x.getSuperclass()) {
            d++;
        }
        return c.isInterface() ? 0 : d;
    }

    private static Method findSetter(Class<?> cls, String name, Class<?> type) {
        Method found = null;
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                if (m.getParameterTypes()[0] == type) {
                    return m;
                }
                if (found == null || m.getParameterTypes()[0].isAssignableFrom(found.getParameterTypes()[0])) {
                    found = m;
                }
            }
        }
        return found;
    }

    @Override
    public String getName() {
        return name;
    }

    public DataEntityType setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public DataEntityType setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    @Override
    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public DataEntityType setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
        return this;
    }

    @Override
    public LocaleString getDisplayName() {
        return null;
    }

    @Override
    public String getExtendName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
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

    @Override
    public IDataEntityType getParent() {
        return null;
    }

    @Override
    public boolean isDbIgnore() {
        return alias == null || alias.isEmpty();
    }

    @Override
    public Class<?> getClrType() {
        return clrType;
    }

    /** A new object of the class, made with its no-argument constructor (which may be non-public). */
    @Override
    public Object createInstance() {
        try {
            java.lang.reflect.Constructor<?> c = clrType.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create an instance of " + clrType.getName() + ": " + e, e);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /** A property read and written through the getter and setter of the class. */
    public abstract static class ClrProperty implements IDataEntityProperty {
        private final String name;
        private final Method getter;
        private final Method setter;
        private IDataEntityType parent;
        private int ordinal;

        ClrProperty(String name, Method getter, Method setter) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
            getter.setAccessible(true);
            if (setter != null) {
                setter.setAccessible(true);
            }
        }

        @Override
        public String getName() {
            return name;
        }

        public Method getSetter() {
            return setter;
        }

        @Override
        public Class<?> getPropertyType() {
            return getter.getReturnType();
        }

        @Override
        public String getAlias() {
            return null;
        }

        @Override
        public LocaleString getDisplayName() {
            return null;
        }

        @Override
        public IDataEntityType getParent() {
            return parent;
        }

        void setParent(IDataEntityType parent) {
            this.parent = parent;
        }

        @Override
        public int getOrdinal() {
            return ordinal;
        }

        void setOrdinal(int ordinal) {
            this.ordinal = ordinal;
        }

        @Override
        public boolean isDbIgnore() {
            return getAlias() == null || getAlias().isEmpty();
        }

        @Override
        public String getTableGroup() {
            return null;
        }

        @Override
        public Object getValue(Object dataEntity) {
            return getValueFast(dataEntity);
        }

        @Override
        public Object getValueFast(Object dataEntity) {
            try {
                return getter.invoke(dataEntity);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read " + name + " of " + dataEntity.getClass().getName() + ": " + e.getCause(), e);
            }
        }

        @Override
        public void setValue(Object dataEntity, Object value) {
            setValueFast(dataEntity, value);
        }

        @Override
        public void setValueFast(Object dataEntity, Object value) {
            if (setter == null) {
                throw new IllegalStateException("The property " + name + " of " + dataEntity.getClass().getName() + " has no setter.");
            }
            try {
                setter.invoke(dataEntity, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot write " + name + " of " + dataEntity.getClass().getName() + ": " + e.getCause(), e);
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class SimpleProperty extends ClrProperty implements ISimpleProperty {
        private final SimplePropertyAttribute attr;
        private final String defaultText;

        SimpleProperty(String name, Method getter, Method setter, SimplePropertyAttribute attr) {
            super(name, getter, setter);
            this.attr = attr;
            DefaultValueAttribute d = getter.getAnnotation(DefaultValueAttribute.class);
            this.defaultText = d == null ? null : d.value();
        }

        @Override
        public String getAlias() {
            return attr.alias();
        }

        @Override
        public boolean isDbIgnore() {
            return attr.isDbIgnore() || super.isDbIgnore();
        }

        @Override
        public LocaleString getDisplayName() {
            return attr.displayName().isEmpty() ? null : new LocaleString(attr.displayName());
        }

        @Override
        public boolean isPrimaryKey() {
            return attr.isPrimaryKey();
        }

        @Override
        public int getDbType() {
            return attr.dbType();
        }

        @Override
        public boolean hasDefaultValue() {
            return defaultText != null;
        }

        /** The DefaultValueAttribute value converted to the property type; null without one. */
        @Override
        public Object getDefaultValue() {
            if (defaultText == null) {
                return null;
            }
            Class<?> t = getPropertyType();
            if (t == String.class || t == Object.class) {
                return defaultText;
            }
            if (defaultText.isEmpty() && !t.isPrimitive()) {
                return null;
            }
            return ObjectConverter.convert(defaultText, t, true);
        }
    }

    public static class ComplexProperty extends ClrProperty implements IComplexProperty {
        ComplexProperty(String name, Method getter, Method setter) {
            super(name, getter, setter);
        }

        @Override
        public IDataEntityType getComplexType() {
            return OrmUtils.getDataEntityType(getPropertyType());
        }

        @Override
        public String getRefIdPropName() {
            return null;
        }
    }

    public static class CollectionProperty extends ClrProperty implements ICollectionProperty {
        private final Class<?> itemClass;
        private IDataEntityType itemType;

        CollectionProperty(String name, Method getter, Method setter, Class<?> declaredItemClass) {
            super(name, getter, setter);
            Class<?> c = declaredItemClass;
            if (c == null || c == Object.class) {
                c = Object.class;
                Type t = getter.getGenericReturnType();
                if (t instanceof ParameterizedType) {
                    Type[] args = ((ParameterizedType) t).getActualTypeArguments();
                    Type a = args[args.length - 1];
                    if (a instanceof Class) {
                        c = (Class<?>) a;
                    }
                }
            }
            this.itemClass = c;
        }

        /** The class of the items. */
        public Class<?> getItemClass() {
            return itemClass;
        }

        public boolean isArray() {
            return getPropertyType().isArray();
        }

        /** True for items of plain values (text, numbers...) rather than annotated objects. */
        public boolean isSimpleItem() {
            return itemClass.isPrimitive() || itemClass.isEnum() || itemClass == String.class
                    || Number.class.isAssignableFrom(itemClass) || itemClass == Boolean.class;
        }

        @Override
        public IDataEntityType getItemType() {
            if (itemType == null && !isSimpleItem()) {
                itemType = OrmUtils.getDataEntityType(itemClass);
            }
            return itemType;
        }

        public void setItemType(IDataEntityType itemType) {
            this.itemType = itemType;
        }

        /** Items live in the item type's own table: stored unless that type has none. */
        @Override
        public boolean isDbIgnore() {
            return getItemType() == null || getItemType().isDbIgnore();
        }

        /** A new empty collection fitting the declared type of the property. */
        public Object createCollection() {
            Class<?> t = getPropertyType();
            if (Map.class.isAssignableFrom(t)) {
                return t.isInterface() ? new java.util.LinkedHashMap<>() : newOf(t);
            }
            if (t.isInterface() || !Collection.class.isAssignableFrom(t)) {
                return java.util.Set.class.isAssignableFrom(t) ? new java.util.LinkedHashSet<>() : new ArrayList<>();
            }
            return newOf(t);
        }

        private static Object newOf(Class<?> t) {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create a collection of " + t.getName(), e);
            }
        }
    }
}
