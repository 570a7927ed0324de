// Stand-in for the platform's full-text index setting of an entity: indexed field(s) and the
// time of the last data sync (null before the first).
package kd.bos.orm.query.fulltext;

import java.util.Date;

public class FullTextIndex {
    private final String entityNumber;
    private final String fieldName;
    private final Date syncTime;

    public FullTextIndex(String entityNumber, String fieldName, Date syncTime) {
        this.entityNumber = entityNumber;
        this.fieldName = fieldName;
        this.syncTime = syncTime;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    /** Indexed field name(s), comma separated. */
    public String getFieldName() {
        return fieldName;
    }

    public Date getSyncTime() {
        return syncTime;
    }
}
