// Stand-in for the platform's ORM reading: loads objects of a data-entity type from the table
// named by the type's alias (or name) through kd.bos.db, a field from the column named by its
// alias (or name); referenced objects by their id column, entry rows from the item type's table
// by the parent's key column (else FID). Only columns present in the table are read.
package kd.bos.orm.datamanager;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class EntityReader {
    private static final int MAX_REF_DEPTH = 3;
    private static final Map<String, Set<String>> TABLE_COLUMNS = new ConcurrentHashMap<>();

    public static String table(IDataEntityType type) {
        String alias = type.getAlias();
        return alias == null || alias.isBlank() ? type.getName() : alias;
    }

    public static String column(IDataEntityProperty prop) {
        String alias = prop.getAlias();
        return alias == null || alias.isBlank() ? prop.getName() : alias;
    }

    public static String quote(String name) {
        return '"' + name + '"';
    }

    public static DBRoute route(IDataEntityType type) {
        String key = type.getDBRouteKey();
        return key == null || key.isBlank() ? DBRoute.basedata : DBRoute.of(key);
    }

    /** Lower-case column names of a table (empty when it does not exist; only found tables are remembered). */
    public static Set<String> columns(String table) {
        Set<String> known = TABLE_COLUMNS.get(table.toLowerCase());
        if (known != null) {
            return known;
        }
        Set<String> cols = new HashSet<>();
        try {
            DB.query(DBRoute.meta, "SELECT * FROM " + quote(table) + " WHERE 1 = 0", rs -> {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    cols.add(md.getColumnName(i).toLowerCase());
                }
                return cols;
            });
        } catch (RuntimeException e) {
            return cols;
        }
        TABLE_COLUMNS.put(table.toLowerCase(), cols);
        return cols;
    }

    /** The objects with these primary keys, in the order of the keys; unknown keys are left out. */
    public static Object[] readByPks(IDataEntityType type, Object[] pks) {
        return readByPks(type, pks, 0);
    }

    /** The objects whose row satisfies where (SQL over the type's own columns, '?' parameters). */
    public static Object[] read(IDataEntityType type, String where, Object[] params) {
        return toArray(type, new ArrayList<>(readRows(type, where, params, 0, null).values()));
    }

    private static Object[] readByPks(IDataEntityType type, Object[] pks, int depth) {
        if (pks == null || pks.length == 0) {
            return toArray(type, new ArrayList<>());
        }
        SqlBuilder in = new SqlBuilder().appendIn(quote(column(type.getPrimaryKey())), pks);
        Map<Object, Object> found = readRows(type, in.getSQL(), in.getParams(), depth, null);
        List<Object> list = new ArrayList<>();
        for (Object pk : pks) {
            Object o = found.get(key(pk));
            if (o != null && !list.contains(o)) {
                list.add(o);
            }
        }
        return toArray(type, list);
    }

    /** Rows keyed by primary key; with fkColumn, each value is [fk, object] instead. */
    private static Map<Object, Object> readRows(IDataEntityType type, String where, Object[] params, int depth,
            String fkColumn) {
        String table = table(type);
        Set<String> cols = columns(table);
        List<ISimpleProperty> simples = new ArrayList<>();
        List<IComplexProperty> complexes = new ArrayList<>();
        List<ICollectionProperty> collections = new ArrayList<>();
        List<String> select = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p.isDbIgnore() && !(p instanceof IComplexProperty) || p instanceof ILocaleProperty) { // references: by their id
                continue;
            }
            if (p instanceof ICollectionProperty) {
                collections.add((ICollectionProperty) p);
            } else if (p instanceof IComplexProperty) {
                complexes.add((IComplexProperty) p);
            } else if (p instanceof ISimpleProperty && cols.contains(column(p).toLowerCase())) {
                simples.add((ISimpleProperty) p);
                select.add(quote(column(p)));
            }
        }
        List<IComplexProperty> fkComplexes = new ArrayList<>();
        for (IComplexProperty cp : complexes) {
            if (cols.contains(column(cp).toLowerCase())) {
                fkComplexes.add(cp);
                select.add(quote(column(cp)));
            }
        }
        if (fkColumn != null) {
            select.add(quote(fkColumn));
        }
        if (select.isEmpty()) {
            return new LinkedHashMap<>();
        }
        String sql = "SELECT " + String.join(", ", select) + " FROM " + quote(table)
                + (where == null || where.isBlank() ? "" : " WHERE " + where);
        ISimpleProperty pkProp = type.getPrimaryKey();
        Map<Object, Object> rows = new LinkedHashMap<>();
        Map<IComplexProperty, Map<Object, Object>> refIds = new LinkedHashMap<>();
        DB.query(route(type), sql, params, rs -> {
            while (rs.next()) {
                Object obj = type.createInstance();
                int i = 1;
                for (ISimpleProperty p : simples) {
                    Object v = convert(rs.getObject(i++), p.getPropertyType());
                    if (v != null) {
                        p.setValue(obj, v);
                    }
                }
                for (IComplexProperty cp : fkComplexes) {
                    Object id = rs.getObject(i++);
                    if (id != null) {
                        refIds.computeIfAbsent(cp, k -> new LinkedHashMap<>()).put(obj, id);
                    }
                }
                Object pk = pkProp == null ? rows.size() : key(pkProp.getValue(obj));
                rows.put(pk, fkColumn == null ? obj : new Object[] {key(rs.getObject(i)), obj});
            }
            return rows;
        });
        List<Object> objects = new ArrayList<>();
        for (Object v : rows.values()) {
            objects.add(fkColumn == null ? v : ((Object[]) v)[1]);
        }
        if (depth < MAX_REF_DEPTH) {
            for (IComplexProperty cp : complexes) {
                Map<Object, Object> ids = refIds.get(cp);
                if (ids == null) {
                    IDataEntityProperty idProp = cp.getRefIdProp();
                    if (idProp == null) {
                        continue;
                    }
                    ids = new LinkedHashMap<>();
                    for (Object o : objects) {
                        Object id = idProp.getValue(o);
                        if (id != null && !"".equals(id) && !Long.valueOf(0).equals(id)) {
                            ids.put(o, id);
                        }
                    }
                }
                setReferences(cp, ids, depth);
            }
            for (ICollectionProperty colp : collections) {
                readItems(colp, pkProp, objects, depth);
            }
        }
        return rows;
    }

    static void setReferences(IComplexProperty cp, Map<Object, Object> idsByObject, int depth) {
        if (idsByObject.isEmpty() || cp.getComplexType() == null || cp.getComplexType().getPrimaryKey() == null) {
            return;
        }
        IDataEntityType refType = cp.getComplexType();
        Object[] refs = readByPks(refType, new LinkedHashSet<>(idsByObject.values()).toArray(), depth + 1);
        Map<Object, Object> byId = new LinkedHashMap<>();
        for (Object r : refs) {
            byId.put(key(refType.getPrimaryKey().getValue(r)), r);
        }
        idsByObject.forEach((o, id) -> {
            Object ref = byId.get(key(id));
            if (ref != null) {
                cp.setValue(o, ref);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void readItems(ICollectionProperty colp, ISimpleProperty parentPk, List<Object> parents, int depth) {
        IDataEntityType itemType = colp.getItemType();
        if (parentPk == null || parents.isEmpty() || itemType == null) {
            return;
        }
        Set<String> cols = columns(table(itemType));
        String pkCol = column(parentPk);
        String itemPk = itemType.getPrimaryKey() == null ? "" : column(itemType.getPrimaryKey());
        String fk = cols.contains(pkCol.toLowerCase()) && !pkCol.equalsIgnoreCase(itemPk) ? pkCol : "FID";
        if (!cols.contains(fk.toLowerCase())) {
            return;
        }
        Map<Object, Object> byPk = new LinkedHashMap<>();
        for (Object p : parents) {
            byPk.put(key(parentPk.getValue(p)), p);
        }
        SqlBuilder in = new SqlBuilder().appendIn(quote(fk), byPk.keySet());
        Map<Object, Object> rows = readRows(itemType, in.getSQL(), in.getParams(), depth, fk);
        for (Object v : rows.values()) {
            Object[] pair = (Object[]) v;
            Object parent = byPk.get(pair[0]);
            Object items = parent == null ? null : colp.getValue(parent);
            if (items instanceof Collection) {
                ((Collection<Object>) items).add(pair[1]);
            }
        }
    }

    /** Keys compare by value: integral numbers as Long. */
    public static Object key(Object pk) {
        if (pk instanceof Integer || pk instanceof Short || pk instanceof Byte) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof BigDecimal && ((BigDecimal) pk).scale() <= 0) {
            return ((BigDecimal) pk).longValue();
        }
        return pk;
    }

    /** A column value as the property's type. */
    public static Object convert(Object v, Class<?> type) {
        try {
            if (v instanceof Clob) {
                Clob c = (Clob) v;
                v = c.getSubString(1, (int) c.length());
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
        if (v == null || type == null || type.isInstance(v)) {
            return v;
        }
        String s = v.toString().trim();
        if (type == Long.class || type == long.class) {
            return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(s);
        }
        if (type == Integer.class || type == int.class) {
            return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(s);
        }
        if (type == Short.class || type == short.class) {
            return v instanceof Number ? ((Number) v).shortValue() : Short.valueOf(s);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(s);
        }
        if (type == Boolean.class || type == boolean.class) {
            return v instanceof Number ? ((Number) v).intValue() != 0 : "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        if (type == String.class) {
            return s;
        }
        if (type.isAssignableFrom(LocaleString.class) || type == ILocaleString.class) {
            return new LocaleString(v.toString());
        }
        return v;
    }

    private static Object[] toArray(IDataEntityType type, List<Object> list) {
        Class<?> cls = list.isEmpty() ? type.createInstance().getClass() : list.get(0).getClass();
        for (Object o : list) {
            while (!cls.isInstance(o)) {
                cls = cls.getSuperclass();
            }
        }
        return list.toArray((Object[]) Array.newInstance(cls, 0));
    }
}
