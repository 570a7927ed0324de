// Stand-in for the platform's cached reference loader: takes referenced objects from the
// DataEntityCacheManager of their type first, reads the rest and caches them.
package kd.bos.orm.datamanager;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class CachedLoadReferenceObjectManager extends LoadReferenceObjectManager {
    public CachedLoadReferenceObjectManager(IDataEntityType type, boolean onlyDbProperty) {
        super(type, onlyDbProperty);
    }

    @Override
    protected void loadReferences(IComplexProperty cp, Map<Object, Object> idsByObject) {
        IDataEntityType refType = cp.getComplexType();
        if (idsByObject.isEmpty() || refType == null || refType.getPrimaryKey() == null) {
            return;
        }
        DataEntityCacheManager cache = new DataEntityCacheManager(refType);
        Map<Object, Object> cached = cache.get(idsByObject.values().toArray());
        Map<Object, Object> toRead = new LinkedHashMap<>();
        idsByObject.forEach((o, id) -> {
            Object ref = cached.get(EntityReader.key(id));
            if (ref != null) {
                cp.setValue(o, ref);
            } else {
                toRead.put(o, id);
            }
        });
        super.loadReferences(cp, toRead);
        Object[] loaded = toRead.keySet().stream().map(cp::getValue).filter(r -> r != null).toArray();
        cache.put(loaded);
    }
}
