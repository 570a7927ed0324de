// Stand-in for the platform's ORM: queries an entity through kd.bos.db. With the entity's
// runtime type known (EntityMetadataCache, looked up by reflection), the table is the type's
// alias and a field's column its alias (a reference field: its id column; a field of the referenced
// entity: a sub-select on its table); otherwise the table is named by the entity number and each
// column by the field name. QFilters become parameterised SQL.
// Results are DynamicObjects of a type made from the selected fields, or of the entity type.
package kd.bos.orm;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.datamanager.EntityReader;
import kd.bos.orm.query.QFilter;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        try (DataSet ds = queryDataSet(entityName, entityName, selectFields, filters, orderBy, -1)) {
            return toPlainDynamicObjectCollection(entityName, ds);
        }
    }

    /** The first object of the selected fields matching the filters, or null. */
    public DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        try (DataSet ds = queryDataSet(entityName, entityName, selectFields, filters, null, 1)) {
            DynamicObjectCollection rows = toPlainDynamicObjectCollection(entityName, ds);
            return rows.isEmpty() ? null : rows.get(0);
        }
    }

    /** The first whole object matching the filters (of the entity type when known), or null. */
    public DynamicObject queryOne(String entityName, QFilter[] filters) {
        IDataEntityType type = entityType(entityName);
        List<Object> params = new ArrayList<>();
        String where = where(type, filters, params);
        if (type != null) {
            Object[] found = EntityReader.read(type, where, params.toArray());
            return found.length == 0 ? null : (DynamicObject) found[0];
        }
        String sql = "SELECT TOP 1 * FROM " + EntityReader.quote(entityName) + (where.isEmpty() ? "" : " WHERE " + where);
        DataSet ds = DB.query(DBRoute.basedata, sql, params.toArray(), rs -> {
            ResultSetMetaData md = rs.getMetaData();
            String[] names = new String[md.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = md.getColumnLabel(i + 1).toLowerCase();
            }
            return new DataSet(names, readValues(rs, names.length));
        });
        DynamicObjectCollection rows = toPlainDynamicObjectCollection(entityName, ds);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    /** The selected fields (comma list) of the rows matching the filters, at most top rows (top &lt;= 0: all). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        IDataEntityType type = entityType(entityName);
        List<String> fields = new ArrayList<>();
        List<String> cols = new ArrayList<>();
        for (String f : selectFields.split(",")) {
            if (!f.isBlank()) {
                fields.add(f.trim());
                cols.add(EntityReader.quote(column(type, f.trim())));
            }
        }
        List<Object> params = new ArrayList<>();
        String where = where(type, filters, params);
        StringBuilder sql = new StringBuilder("SELECT ").append(top > 0 ? "TOP " + top + " " : "")
                .append(String.join(", ", cols)).append(" FROM ")
                .append(EntityReader.quote(type == null ? entityName : EntityReader.table(type)));
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && !orderBy.isBlank()) {
            List<String> order = new ArrayList<>();
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                order.add(EntityReader.quote(column(type, parts[0])) + (parts.length > 1 ? " " + parts[1] : ""));
            }
            sql.append(" ORDER BY ").append(String.join(", ", order));
        }
        DBRoute route = type == null ? DBRoute.basedata : EntityReader.route(type);
        List<Object[]> values = DB.query(route, sql.toString(), params.toArray(), rs -> readValues(rs, fields.size()));
        return new DataSet(fields.toArray(new String[0]), values);
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        return toPlainDynamicObjectCollection("plain", ds);
    }

    /** True when a row of the entity has this primary key. */
    public boolean exists(String entityName, Object pk) {
        IDataEntityType type = entityType(entityName);
        String table = type == null ? entityName : EntityReader.table(type);
        String pkCol = type == null || type.getPrimaryKey() == null ? "id" : EntityReader.column(type.getPrimaryKey());
        DBRoute route = type == null ? DBRoute.basedata : EntityReader.route(type);
        return DB.query(route, "SELECT COUNT(*) FROM " + EntityReader.quote(table)
                + " WHERE " + EntityReader.quote(pkCol) + " = ?", new Object[] {pk}, rs -> rs.next() && rs.getLong(1) > 0);
    }

    private static DynamicObjectCollection toPlainDynamicObjectCollection(String name, DataSet ds) {
        String[] fields = ds.getFieldNames();
        List<Row> rows = new ArrayList<>();
        ds.forEach(rows::add);
        DynamicObjectType type = new DynamicObjectType(name);
        for (int i = 0; i < fields.length; i++) {
            Class<?> cls = String.class;
            for (Row r : rows) {
                if (r.get(fields[i]) != null) {
                    cls = r.get(fields[i]).getClass();
                    break;
                }
            }
            DynamicSimpleProperty p = new DynamicSimpleProperty(fields[i], cls, null);
            if ("id".equalsIgnoreCase(fields[i])) {
                p.setPrimaryKey(true);
            }
            type.registerSimpleProperty(p);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Row r : rows) {
            DynamicObject o = new DynamicObject(type);
            for (String f : fields) {
                o.set(f, r.get(f));
            }
            result.add(o);
        }
        return result;
    }

    private static List<Object[]> readValues(java.sql.ResultSet rs, int count) throws java.sql.SQLException {
        List<Object[]> values = new ArrayList<>();
        while (rs.next()) {
            Object[] v = new Object[count];
            for (int i = 0; i < count; i++) {
                v[i] = EntityReader.convert(rs.getObject(i + 1), null);
            }
            values.add(v);
        }
        return values;
    }

    private static String where(IDataEntityType type, QFilter[] filters, List<Object> params) {
        List<String> parts = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    parts.add("(" + f.toParameterSql(p -> columnSql(type, p), params) + ")");
                }
            }
        }
        return String.join(" AND ", parts);
    }

    /**
     * The quoted column of a field path; a field of a referenced entity ("ref.name") is read from the
     * referenced entity's table by the reference's id column.
     */
    private static String columnSql(IDataEntityType type, String path) {
        int dot = path.indexOf('.');
        IDataEntityProperty p = type == null || dot < 0 ? null : type.getProperties().get(path.substring(0, dot));
        String field = dot < 0 ? "" : path.substring(dot + 1);
        if (!(p instanceof IComplexProperty) || "id".equalsIgnoreCase(field)
                || ((IComplexProperty) p).getComplexType() == null) {
            return EntityReader.quote(column(type, path));
        }
        IDataEntityType refType = ((IComplexProperty) p).getComplexType();
        return "(SELECT r." + EntityReader.quote(column(refType, field)) + " FROM "
                + EntityReader.quote(EntityReader.table(refType)) + " r WHERE r."
                + EntityReader.quote(column(refType, "id")) + " = " + EntityReader.quote(EntityReader.table(type)) + "."
                + EntityReader.quote(column(type, path.substring(0, dot))) + ")";
    }

    /** Column of a field path: "id" is the primary key, "ref" or "ref.id" the reference's id column. */
    private static String column(IDataEntityType type, String path) {
        if (type == null) {
            return path;
        }
        String[] parts = path.split("\\.");
        if ("id".equalsIgnoreCase(parts[0]) && type.getPrimaryKey() != null && parts.length == 1) {
            return EntityReader.column(type.getPrimaryKey());
        }
        IDataEntityProperty p = type.getProperties().get(parts[0]);
        if (p == null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no field " + parts[0]);
        }
        if (p instanceof IComplexProperty) {
            if (parts.length > 1 && !"id".equalsIgnoreCase(parts[1])) {
                throw new UnsupportedOperationException("fields of a referenced entity: " + path);
            }
            IDataEntityProperty idProp = ((IComplexProperty) p).getRefIdProp();
            boolean ownColumn = EntityReader.columns(EntityReader.table(type)).contains(EntityReader.column(p).toLowerCase());
            return idProp != null && !ownColumn
                    ? EntityReader.column(idProp) : EntityReader.column(p);
        }
        return EntityReader.column(p);
    }

    /** The runtime type of an entity number from EntityMetadataCache when it has one, else null. */
    private static IDataEntityType entityType(String entityName) {
        try {
            return EntityMetadataCache.getDataEntityType(entityName);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
