// Stand-in for the platform's data-manager factory: a reader over kd.bos.db for a data-entity type.
package kd.bos.orm.datamanager;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataManagerUtils {
    public static IDataManager getDataManager(IDataEntityType type) {
        return new IDataManager() {
            @Override
            public Object read(Object pk) {
                Object[] found = EntityReader.readByPks(type, new Object[] {pk});
                return found.length == 0 ? null : found[0];
            }

            @Override
            public Object[] read(Object[] pks) {
                return EntityReader.readByPks(type, pks);
            }

            @Override
            public Object[] read(List<?> pks) {
                return EntityReader.readByPks(type, pks.toArray());
            }

            @Override
            public Object[] read(ReadWhere where) {
                return EntityReader.read(type, where.getWhereSql(), where.getSqlParams().toArray());
            }
        };
    }
}
