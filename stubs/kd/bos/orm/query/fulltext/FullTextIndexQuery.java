// Stand-in for the platform's full-text index settings query: reads the rows of
// t_bas_fulltextindex through kd.bos.db.
package kd.bos.orm.query.fulltext;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FullTextIndexQuery {
    public List<FullTextIndex> getFullTextIndexes() {
        return DB.query(DBRoute.meta, "SELECT FENTITYNUMBER, FFIELDNAME, FSYNCTIME FROM t_bas_fulltextindex", rs -> {
            List<FullTextIndex> list = new ArrayList<>();
            while (rs.next()) {
                list.add(new FullTextIndex(rs.getString(1), rs.getString(2), rs.getTimestamp(3)));
            }
            return list;
        });
    }
}
