package kd.bos.testtools;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.datamanager.DataManagerUtils;

/** Test side: a data model of an entity type that loads referenced data by pk through the ORM stand-in, with context variables. */
public final class OrmDataModel {
    private OrmDataModel() {
    }

    public static IDataModel create(MainEntityType type, Map<String, Object> context) {
        return (IDataModel) Proxy.newProxyInstance(IDataModel.class.getClassLoader(), new Class<?>[] {IDataModel.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "loadReferenceDataBatch":
                            if (!(args[1] instanceof Object[])) {
                                throw new UnsupportedOperationException("load by filters");
                            }
                            Map<Object, DynamicObject> found = new LinkedHashMap<>();
                            for (Object o : DataManagerUtils.getDataManager((DynamicObjectType) args[0]).read((Object[]) args[1])) {
                                found.put(((DynamicObject) o).getPkValue(), (DynamicObject) o);
                            }
                            return found;
                        case "getDataEntityType":
                            return type;
                        case "getContextVariable":
                            return context.get((String) args[0]);
                        case "putContextVariable":
                            return context.put((String) args[0], args[1]);
                        default:
                            return m.getReturnType() == int.class ? -1 : m.getReturnType() == boolean.class ? false : null;
                    }
                });
    }
}
