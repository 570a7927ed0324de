// Stand-in for the platform's business-data reader (called by reflection): the objects of an entity
// that pass the filters, read through the ORM stand-in by their ids, keyed by primary key.
package kd.bos.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        IDataEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : ORM.create().query(entityName, "id", filters)) {
            ids.add(row.get("id"));
        }
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Object o : DataManagerUtils.getDataManager(type).read(ids.toArray())) {
            result.put(((DynamicObject) o).getPkValue(), (DynamicObject) o);
        }
        return result;
    }
}
