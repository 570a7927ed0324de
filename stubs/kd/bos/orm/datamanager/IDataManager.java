// Stand-in for the platform's ORM data manager: reads stored objects of one data-entity type.
package kd.bos.orm.datamanager;

import java.util.List;

public interface IDataManager {
    /** The object with this primary key, or null. */
    Object read(Object pk);

    /** The objects with these primary keys (an array of the type's object class); unknown keys left out. */
    Object[] read(Object[] pks);

    Object[] read(List<?> pks);

    Object[] read(ReadWhere where);
}
