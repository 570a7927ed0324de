// Stand-in for the platform's data-entity layer: writes DynamicObject data (rows of a type) as plain maps
// {"data": [row, ...]} (a row: property name -> value; references and collections nested) and reads them back.
package kd.bos.dataentity.serialization;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataEntitySerializer {
    private static final String DATA = "data";
    private static final String INDEX = "_Index_";

    private DataEntitySerializer() {
    }

    /** The rows (a DynamicObject or a collection of them) as {"data": [row, ...]}. */
    public static Map<String, Object> serializerToMap(IDataEntityType dt, Object data, DataEntitySerializerOption option) {
        DataEntitySerializerOption opt = option == null ? new DataEntitySerializerOption() : option;
        List<Object> rows = new ArrayList<>();
        if (data instanceof DynamicObject) {
            rows.add(writeRow((DynamicObject) data, opt, 0));
        } else if (data != null) {
            int i = 0;
            for (Object row : (Iterable<?>) data) {
                rows.add(writeRow((DynamicObject) row, opt, i++));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(DATA, rows);
        return m;
    }

    private static Map<String, Object> writeRow(DynamicObject row, DataEntitySerializerOption opt, int index) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (opt.isIncludeIndex()) {
            m.put(INDEX, index);
        }
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            Object v = p.getValueFast(row);
            if (v == null) {
                continue;
            }
            if (p instanceof ICollectionProperty) {
                List<Object> items = new ArrayList<>();
                int i = 0;
                for (Object item : (Iterable<?>) v) {
                    items.add(writeRow((DynamicObject) item, opt, i++));
                }
                m.put(p.getName(), items);
            } else if (p instanceof IComplexProperty) {
                m.put(p.getName(), v instanceof DynamicObject ? writeRow((DynamicObject) v, opt, 0) : v);
            } else if (v instanceof ILocaleString) {
                m.put(p.getName(), new LinkedHashMap<>((ILocaleString) v));
            } else if (v instanceof Date) {
                m.put(p.getName(), ((Date) v).getTime());
            } else if (v instanceof BigDecimal) {
                m.put(p.getName(), ((BigDecimal) v).toPlainString());
            } else {
                m.put(p.getName(), v);
            }
        }
        return m;
    }

    /**
     * Reads the rows of {"data": [...]} into target: added to a DynamicObjectCollection, or (first row) into a
     * DynamicObject. Returns the target, or the rows read when target is null.
     */
    @SuppressWarnings("unchecked")
    public static Object deserializerFromMap(Map<String, Object> map, Object target, IDataEntityType dt,
            DataEntitySerializerOption option) {
        Object data = map == null ? null : map.get(DATA);
        List<DynamicObject> rows = new ArrayList<>();
        if (data instanceof List) {
            for (Object row : (List<Object>) data) {
                if (target instanceof DynamicObject && rows.isEmpty()) {
                    readRow((Map<String, Object>) row, (DynamicObject) target);
                    rows.add((DynamicObject) target);
                } else {
                    DynamicObject obj = (DynamicObject) ((DynamicObjectType) dt).createInstance();
                    readRow((Map<String, Object>) row, obj);
                    rows.add(obj);
                }
            }
        }
        if (target instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) target).addAll(rows);
            return target;
        }
        return target != null ? target : rows;
    }

    @SuppressWarnings("unchecked")
    private static void readRow(Map<String, Object> m, DynamicObject row) {
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            if (!m.containsKey(p.getName())) {
                continue;
            }
            Object v = m.get(p.getName());
            if (p instanceof ICollectionProperty) {
                DynamicObjectCollection col = (DynamicObjectCollection) p.getValueFast(row);
                if (v instanceof List) {
                    for (Object item : (List<Object>) v) {
                        DynamicObject obj = (DynamicObject) col.getDynamicObjectType().createInstance();
                        readRow((Map<String, Object>) item, obj);
                        col.add(obj);
                    }
                }
            } else if (p instanceof IComplexProperty) {
                IDataEntityType ct = ((IComplexProperty) p).getComplexType();
                if (v instanceof Map && ct instanceof DynamicObjectType) {
                    DynamicObject obj = (DynamicObject) ct.createInstance();
                    readRow((Map<String, Object>) v, obj);
                    v = obj;
                }
                p.setValueFast(row, v);
            } else {
                Class<?> t = p.getPropertyType();
                if (v instanceof Map && (t == null || ILocaleString.class.isAssignableFrom(t) || t == Object.class)) {
                    v = LocaleString.fromMap((Map<String, String>) v);
                } else if (t != null && v != null && !(v instanceof Map)) {
                    v = ObjectConverter.convert(v, t, false);
                }
                p.setValueFast(row, v);
            }
        }
    }
}
