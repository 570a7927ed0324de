// Stand-in for the platform's data-entity layer: writes objects of annotated metadata classes as JSON and
// reads them back. Each object is a JSON object with "_Type_" (its type name, resolved through the binder)
// and one key per property that is set: simple values as JSON values, complex ones as nested objects,
// collections as arrays (objects for Map properties).
package kd.bos.dataentity.serialization;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.core.JsonProcessingException;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DcJsonSerializer extends DcSerializer {

    public DcJsonSerializer(DcBinder binder) {
        super(binder);
    }

    /** The JSON text of the object; properties equal to those of base (when given) are left out. */
    public String serializeToString(Object entity, Object base) {
        try {
            return MAPPER.writeValueAsString(serializeToMap(entity, base));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("JSON serialization failed: " + e.getOriginalMessage(), e);
        }
    }

    public Map<String, Object> serializeToMap(Object entity, Object base) {
        if (entity == null) {
            return null;
        }
        IDataEntityType dt = getBinder().getDataEntityType(entity);
        if (base != null && !dt.getClrType().isInstance(base)) {
            base = null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(TYPE_KEY, getBinder().bindToName(dt));
        for (IDataEntityProperty p : dt.getProperties()) {
            Object v = p.getValue(entity);
            if (p instanceof DataEntityType.SimpleProperty) {
                if (!skip((DataEntityType.SimpleProperty) p, v, base)) {
                    Object jv = toJsonValue(v);
                    if (jv != null) {
                        m.put(p.getName(), jv);
                    }
                }
            } else if (p instanceof DataEntityType.ComplexProperty) {
                if (v != null) {
                    m.put(p.getName(), serializeToMap(v, null));
                }
            } else if (p instanceof DataEntityType.CollectionProperty && v != null) {
                Object items = writeCollection((DataEntityType.CollectionProperty) p, v);
                if (items != null) {
                    m.put(p.getName(), items);
                }
            }
        }
        return m;
    }

    private Object writeCollection(DataEntityType.CollectionProperty p, Object v) {
        if (v instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) v;
            if (map.isEmpty()) {
                return null;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.put(String.valueOf(e.getKey()), writeItem(p, e.getValue()));
            }
            return out;
        }
        List<Object> out = new ArrayList<>();
        if (v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                out.add(writeItem(p, Array.get(v, i)));
            }
        } else {
            for (Object item : (Iterable<?>) v) {
                out.add(writeItem(p, item));
            }
        }
        return out.isEmpty() ? null : out;
    }

    private Object writeItem(DataEntityType.CollectionProperty p, Object item) {
        if (item == null) {
            return null;
        }
        return p.isSimpleItem() ? toJsonValue(item) : serializeToMap(item, null);
    }

    /** Reads JSON text; into the given object when not null, else into a new object of the type named. */
    public Object deserializeFromString(String json, Object entity) {
        if (json == null || json.isBlank()) {
            return entity;
        }
        try {
            return deserializeFromMap(MAPPER.readValue(json, Map.class), entity);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("JSON parsing failed: " + e.getOriginalMessage(), e);
        }
    }

    public Object deserializeFromMap(Map<String, Object> map, Object entity) {
        return readObject(map, entity == null ? null : entity.getClass(), entity);
    }

    @SuppressWarnings("unchecked")
    private Object readObject(Map<?, ?> m, Class<?> declared, Object existing) {
        Object typeName = m.get(TYPE_KEY);
        IDataEntityType dt = resolveType(typeName == null ? null : typeName.toString(), declared, existing);
        if (existing != null && !dt.getClrType().isInstance(existing)) {
            existing = null;
        }
        Object o = existing != null ? existing : dt.createInstance();
        beginInit(o);
        Set<String> read = new HashSet<>();
        for (IDataEntityProperty p : dt.getProperties()) {
            if (!m.containsKey(p.getName())) {
                continue;
            }
            read.add(p.getName());
            Object raw = m.get(p.getName());
            if (p instanceof DataEntityType.SimpleProperty) {
                setSimple(o, p, raw);
            } else if (p instanceof DataEntityType.ComplexProperty) {
                DataEntityType.ComplexProperty cp = (DataEntityType.ComplexProperty) p;
                Object cur = cp.getSetter() == null ? cp.getValue(o) : null;
                Object v = raw instanceof Map ? readObject((Map<?, ?>) raw, cp.getPropertyType(), cur) : null;
                if (cp.getSetter() != null) {
                    cp.setValue(o, v);
                }
            } else if (p instanceof DataEntityType.CollectionProperty) {
                readCollection(o, (DataEntityType.CollectionProperty) p, raw);
            }
        }
        if (existing == null) {
            applyDefaults(o, dt, read);
        }
        endInit(o);
        return o;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void readCollection(Object o, DataEntityType.CollectionProperty p, Object raw) {
        Object col = p.isArray() ? null : p.getValue(o);
        boolean fresh = col == null;
        if (fresh) {
            col = p.isArray() ? new ArrayList<>() : p.createCollection();
        }
        if (raw instanceof Map && col instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
                Object cur = ((Map) col).get(e.getKey());
                ((Map) col).put(e.getKey(), readItem(p, e.getValue(), cur));
            }
        } else if (raw instanceof Collection && col instanceof Collection) {
            for (Object item : (Collection<?>) raw) {
                Object cur = null;
                if (item instanceof Map && !p.isSimpleItem()) {
                    IDataEntityType it = p.getItemType();
                    Object pk = it == null || it.getPrimaryKey() == null ? null : ((Map<?, ?>) item).get(it.getPrimaryKey().getName());
                    cur = findByPk((Collection<?>) col, it, pk);
                }
                Object v = readItem(p, item, cur);
                if (cur == null) {
                    ((Collection) col).add(v);
                }
            }
        }
        if (p.isArray()) {
            List<?> list = (List<?>) col;
            Object arr = Array.newInstance(p.getPropertyType().getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(arr, i, list.get(i));
            }
            p.setValue(o, arr);
        } else if (fresh && p.getSetter() != null) {
            p.setValue(o, col);
        }
    }

    private Object readItem(DataEntityType.CollectionProperty p, Object raw, Object existing) {
        if (raw == null) {
            return null;
        }
        if (p.isSimpleItem() || !(raw instanceof Map)) {
            return fromValue(raw, p.getItemClass());
        }
        return readObject((Map<?, ?>) raw, p.getItemClass(), existing);
    }
}
