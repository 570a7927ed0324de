// Stand-in for the platform's data-entity cache: objects of a type kept in memory per account by
// primary key, by number, and primary-key lists per filter.
package kd.bos.orm.datamanager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public class DataEntityCacheManager {
    private static final Map<String, Map<Object, Object>> OBJECTS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object[]>> PK_LISTS = new ConcurrentHashMap<>();

    private final IDataEntityType type;
    private final String region;

    public DataEntityCacheManager(IDataEntityType type) {
        this.type = type;
        RequestContext rc = RequestContext.get();
        this.region = (rc == null ? "" : rc.getAccountId()) + "|" + type.getName() + "|" + type.getAlias();
    }

    private Map<Object, Object> objects() {
        return OBJECTS.computeIfAbsent(region, k -> new ConcurrentHashMap<>());
    }

    private Map<String, Object[]> pkLists() {
        return PK_LISTS.computeIfAbsent(region, k -> new ConcurrentHashMap<>());
    }

    /**
     * The cached objects of these keys (a key may be given as text or as another number type), keyed by their
     * stored primary key and by the key as given; misses are left out.
     */
    public Map<Object, Object> get(Object[] pks) {
        Map<Object, Object> found = new LinkedHashMap<>();
        for (Object pk : pks) {
            Object o = pk == null ? null : objects().get(storedKey(pk));
            if (o != null) {
                found.put(EntityReader.key(type.getPrimaryKey().getValue(o)), o);
                found.putIfAbsent(pk, o);
            }
        }
        return found;
    }

    /** A primary key as stored: converted to the primary key's type where it can be. */
    private Object storedKey(Object pk) {
        try {
            return EntityReader.key(EntityReader.convert(pk, type.getPrimaryKey().getPropertyType()));
        } catch (RuntimeException e) {
            return EntityReader.key(pk);
        }
    }

    public void put(Object[] dataEntities) {
        for (Object o : dataEntities) {
            Object pk = o == null ? null : type.getPrimaryKey().getValue(o);
            if (pk != null) {
                objects().put(EntityReader.key(pk), o);
            }
        }
    }

    /** The cached objects of these numbers, keyed by number. */
    public Map<Object, Object> getByNumbers(String[] numbers) {
        Map<Object, Object> found = new LinkedHashMap<>();
        for (String number : numbers) {
            Object o = objects().get("#number#" + number);
            if (o != null) {
                found.put(number, o);
            }
        }
        return found;
    }

    /** Caches the objects under the value of their property numberPropName. */
    public void putByNumbers(String numberPropName, Object[] dataEntities) {
        IDataEntityProperty prop = type.getProperties().get(numberPropName);
        if (prop == null) {
            throw new IllegalArgumentException("no property " + numberPropName + " in " + type.getName());
        }
        for (Object o : dataEntities) {
            Object number = prop.getValue(o);
            if (number != null) {
                objects().put("#number#" + number, o);
            }
        }
    }

    /** The primary keys cached for these filters, or null when none were put. */
    public Object[] getCachePks(QFilter[] filters) {
        Object[] pks = pkLists().get(filterKey(filters));
        return pks == null ? null : pks.clone();
    }

    public void putCachePks(QFilter[] filters, Object[] pks) {
        pkLists().put(filterKey(filters), pks.clone());
    }

    private static String filterKey(QFilter[] filters) {
        return filters == null ? "" : Arrays.toString(filters);
    }
}
