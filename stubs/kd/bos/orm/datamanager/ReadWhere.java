// Stand-in for the platform's ORM read condition: a SQL where clause over the entity's own
// columns with its '?' parameters in order.
package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;

public class ReadWhere {
    private final String whereSql;
    private final List<SqlParameter> sqlParams;

    public ReadWhere(String whereSql, List<SqlParameter> sqlParams) {
        this.whereSql = whereSql;
        this.sqlParams = sqlParams == null ? new ArrayList<>() : sqlParams;
    }

    public String getWhereSql() {
        return whereSql;
    }

    public List<SqlParameter> getSqlParams() {
        return sqlParams;
    }
}
