// Stand-in for the platform's data-entity layer: what DcJsonSerializer and DcxmlSerializer share: the binder,
// the locale-value mode and the reading/writing of simple values of annotated metadata classes.
package kd.bos.dataentity.serialization;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

abstract class DcSerializer {
    static final String TYPE_KEY = "_Type_";
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    private DcBinder binder;
    private boolean localeValueFull;

    DcSerializer(DcBinder binder) {
        this.binder = binder == null ? new DcBinder() : binder;
    }

    public DcBinder getBinder() {
        return binder;
    }

    public void setBinder(DcBinder binder) {
        this.binder = binder;
    }

    /** With true, LocaleString values are written with all their languages; otherwise as the text of one. */
    public void setIsLocaleValueFull(boolean localeValueFull) {
        this.localeValueFull = localeValueFull;
    }

    public boolean isLocaleValueFull() {
        return localeValueFull;
    }

    /** The type to read: the one named, else the existing object's, else the declared class's. */
    IDataEntityType resolveType(String typeName, Class<?> declared, Object existing) {
        IDataEntityType dt = typeName == null ? null : binder.bindToType(typeName);
        if (dt == null && existing != null) {
            dt = binder.getDataEntityType(existing);
        }
        if (dt == null && declared != null && declared != Object.class && !declared.isInterface()
                && !java.lang.reflect.Modifier.isAbstract(declared.getModifiers())) {
            dt = OrmUtils.getDataEntityType(declared);
        }
        if (dt == null) {
            throw new IllegalArgumentException("Unknown type \"" + typeName + "\": the binder does not know it.");
        }
        return dt;
    }

    static void beginInit(Object o) {
        if (o instanceof ISupportInitialize) {
            ((ISupportInitialize) o).beginInit();
        }
    }

    static void endInit(Object o) {
        if (o instanceof ISupportInitialize) {
            ((ISupportInitialize) o).endInit();
        }
    }

    /** Whether the value is to be left out: null, equal to the DefaultValueAttribute or to the base object's. */
    boolean skip(ISimpleProperty p, Object v, Object base) {
        if (v == null) {
            return true;
        }
        if (base != null && sameValue(v, p.getValue(base))) {
            return true;
        }
        return p.hasDefaultValue() && sameValue(v, p.getDefaultValue());
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof Enum && b instanceof String) {
            return ((Enum<?>) a).name().equals(b);
        }
        return Objects.equals(a, b);
    }

    /** The JSON form of a simple value: texts, numbers, booleans as they are; dates as milliseconds. */
    Object toJsonValue(Object v) {
        if (v instanceof ILocaleString) {
            ILocaleString ls = (ILocaleString) v;
            if (localeValueFull) {
                return new LinkedHashMap<>(ls);
            }
            return binder.isLCIdSet() ? ls.getItem(binder.getLCId()) : ls.getLocaleValue();
        }
        if (v instanceof String || v instanceof Boolean || v instanceof Number) {
            return v;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        if (v instanceof Character || v instanceof Class) {
            return v instanceof Class ? ((Class<?>) v).getName() : v.toString();
        }
        return MAPPER.convertValue(v, Object.class);
    }

    /** Converts a read value (JSON value or XML text) to the property type. */
    static Object fromValue(Object raw, Class<?> t) {
        if (raw == null) {
            return null;
        }
        if (t.isInstance(raw)) {
            return raw;
        }
        if (Date.class.isAssignableFrom(t) && raw instanceof String && ((String) raw).matches("-?\\d+")) {
            raw = Long.parseLong((String) raw);
        }
        if (t.isEnum() && raw instanceof Number) {
            return t.getEnumConstants()[((Number) raw).intValue()];
        }
        if (Map.class.isAssignableFrom(t) || Collection.class.isAssignableFrom(t) || t.isArray()
                || !(t.isPrimitive() || t.isEnum() || t == String.class || Number.class.isAssignableFrom(t)
                        || t == Boolean.class || Date.class.isAssignableFrom(t))) {
            try {
                Object tree = raw instanceof String ? MAPPER.readValue((String) raw, Object.class) : raw;
                return MAPPER.convertValue(tree, t);
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot read " + raw + " as " + t.getName(), e);
            }
        }
        return ObjectConverter.convert(raw, t, false);
    }

    /** Writes a read value into a simple property; a LocaleString text is added to the property's current value. */
    void setSimple(Object o, IDataEntityProperty p, Object raw) {
        if (!(p instanceof DataEntityType.ClrProperty) || ((DataEntityType.ClrProperty) p).getSetter() == null) {
            if (raw != null && (p.getPropertyType() == LocaleString.class || p.getPropertyType() == ILocaleString.class)) {
                Object cur = p.getValue(o);
                if (cur instanceof ILocaleString) {
                    mergeLocale((ILocaleString) cur, raw);
                }
            }
            return;
        }
        Class<?> t = p.getPropertyType();
        Object v;
        if (t == LocaleString.class || t == ILocaleString.class) {
            Object cur = p.getValue(o);
            LocaleString ls = cur instanceof LocaleString ? (LocaleString) cur : new LocaleString();
            if (raw == null) {
                ls = null;
            } else {
                mergeLocale(ls, raw);
            }
            v = ls;
        } else {
            v = fromValue(raw, t);
            if (v == null && t.isPrimitive()) {
                return;
            }
        }
        p.setValue(o, v);
    }

    private void mergeLocale(ILocaleString ls, Object raw) {
        if (raw instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
                ls.setItem(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
            }
        } else {
            ls.setItem(binder.getLCId(), raw.toString());
        }
    }

    /** Sets the DefaultValueAttribute values of the simple properties not read, on an object just created. */
    static void applyDefaults(Object o, IDataEntityType dt, java.util.Set<String> read) {
        for (IDataEntityProperty p : dt.getProperties()) {
            if (p instanceof DataEntityType.SimpleProperty && !read.contains(p.getName())) {
                DataEntityType.SimpleProperty sp = (DataEntityType.SimpleProperty) p;
                if (sp.hasDefaultValue() && sp.getSetter() != null) {
                    Object d = sp.getDefaultValue();
                    if (d != null || !sp.getPropertyType().isPrimitive()) {
                        sp.setValue(o, d);
                    }
                }
            }
        }
    }

    /** The item of the collection whose primary key equals the given one, or null. */
    static Object findByPk(Iterable<?> items, IDataEntityType itemType, Object pk) {
        ISimpleProperty pkProp = itemType == null ? null : itemType.getPrimaryKey();
        if (pkProp == null || pk == null || items == null) {
            return null;
        }
        for (Object item : items) {
            if (item != null && itemType.getClrType().isInstance(item)) {
                Object v = pkProp.getValue(item);
                if (v != null && v.toString().equals(pk.toString())) {
                    return item;
                }
            }
        }
        return null;
    }
}
