// Stand-in for the platform's reference loader: fills the referenced objects of data objects
// whose reference id is set but whose referenced object is not, reading through kd.bos.db.
package kd.bos.orm.datamanager;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class LoadReferenceObjectManager {
    protected final IDataEntityType type;
    protected final boolean onlyDbProperty;

    public LoadReferenceObjectManager(IDataEntityType type, boolean onlyDbProperty) {
        this.type = type;
        this.onlyDbProperty = onlyDbProperty;
    }

    public void Load(Object[] dataEntities) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof IComplexProperty) || (onlyDbProperty && p.isDbIgnore())) {
                continue;
            }
            IComplexProperty cp = (IComplexProperty) p;
            IDataEntityProperty idProp = cp.getRefIdProp();
            if (idProp == null) {
                continue;
            }
            Map<Object, Object> missing = new LinkedHashMap<>();
            for (Object o : dataEntities) {
                Object id = o == null || cp.getValue(o) != null ? null : idProp.getValue(o);
                if (id != null && !"".equals(id) && !Long.valueOf(0).equals(id)) {
                    missing.put(o, id);
                }
            }
            loadReferences(cp, missing);
        }
    }

    protected void loadReferences(IComplexProperty cp, Map<Object, Object> idsByObject) {
        EntityReader.setReferences(cp, idsByObject, 0);
    }
}
