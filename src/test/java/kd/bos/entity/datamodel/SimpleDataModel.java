/*
 * Keeps one bill object in memory and answers the form-model calls that code under test makes.
 * Values are read and written on the header or on an entry row picked by index, and both paths go
 * through row(). Context variables and services come from two public maps that the test fills.
 * Reference data is loaded through the ORM data manager.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.query.QFilter;

/**
 * Test stand-in for the form layer's data model: one bill in memory, entry rows by index, context
 * variables and services set by the test, references read through the ORM.
 */
public class SimpleDataModel implements IDataModel {
    private final MainEntityType type;
    private final DynamicObject data;
    /**
     * Public so a test can seed or inspect context variables directly; getContextVariable and
     * putContextVariable use the same map.
     */
    public final Map<String, Object> context = new HashMap<>();
    /**
     * Keyed by service interface and filled by the test; getService returns null for a class that
     * was never put here.
     */
    public final Map<Class<?>, Object> services = new HashMap<>();

    public SimpleDataModel(MainEntityType type, DynamicObject data) {
        this.type = type;
        this.data = data;
    }

    public MainEntityType getDataEntityType() { return type; }
    public DynamicObject getDataEntity() { return data; }
    /**
     * The flag is ignored: the same object, entries included, comes back either way.
     */
    public DynamicObject getDataEntity(boolean includeEntry) { return data; }
    public IDataEntityProperty getProperty(String key) { return type.findProperty(key); }
    public Object getValue(String key) { return getValue(key, 0); }

    public Object getValue(String key, int rowIndex) {
        return row(key, rowIndex).get(key);
    }

    /**
     * If the property's parent is the main type, the key lives on the header, so rowIndex is
     * ignored and data is returned. Otherwise rowIndex picks a row from the collection named after
     * the parent. For example, key qty on entry e1 with index 2 reads row 2 of data's e1
     * collection.
     */
    private DynamicObject row(String key, int rowIndex) {
        IDataEntityProperty p = getProperty(key);
        return p.getParent() == type ? data : data.getDynamicObjectCollection(p.getParent().getName()).get(rowIndex);
    }

    public void setValue(String key, Object value) { setValue(key, value, 0); }

    public void setValue(String key, Object value, int rowIndex) {
        row(key, rowIndex).set(key, value);
    }

    /**
     * Writes straight onto the given object by property name and bypasses row(), so it works on
     * any row the caller already holds.
     */
    public void setValue(IDataEntityProperty property, DynamicObject dataEntity, Object value) {
        dataEntity.set(property.getName(), value);
    }

    public void setItemValueByNumber(IDataEntityProperty property, DynamicObject dataEntity, String number) { }
    /**
     * Always 0, so callers that act on the current entry row use the first row.
     */
    public int getEntryCurrentRowIndex(String entryKey) { return 0; }

    /**
     * Keys each object by its own primary key, in read order; a key read twice keeps the later
     * object.
     */
    public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] pks) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (Object o : DataManagerUtils.getDataManager(type).read(pks)) {
            map.put(((DynamicObject) o).getPkValue(), (DynamicObject) o);
        }
        return map;
    }

    /**
     * Reads only the primary-key column of rows matching all filters and closes the data set. It
     * then loads the full objects through the array overload.
     */
    public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, List<QFilter> filters) {
        List<Object> pks = new ArrayList<>();
        String pk = type.getPrimaryKey().getName();
        try (DataSet ds = ORM.create().queryDataSet("test", type.getName(), pk, filters.toArray(new QFilter[0]))) {
            ds.forEach(r -> pks.add(r.get(pk)));
        }
        return loadReferenceDataBatch(type, pks.toArray());
    }

    public Object getContextVariable(String key) { return context.get(key); }
    public void putContextVariable(String key, Object value) { context.put(key, value); }
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) { return (T) services.get(serviceClass); }
    public void beginInit() { }
    public void endInit() { }
}
