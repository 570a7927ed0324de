// Stand-in for the platform's cached data set: rows kept under a cache id for paged reading.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CachedDataSet {
    private final String cacheId = UUID.randomUUID().toString();
    private final List<Row> rows;

    CachedDataSet(List<Row> rows) {
        this.rows = rows;
    }

    public String getCacheId() {
        return cacheId;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Up to count rows from start (0-based); past the end gives an empty list. */
    public List<Row> getList(int start, int count) {
        if (start < 0 || count < 0) {
            throw new IllegalArgumentException("start and count must not be negative");
        }
        int from = Math.min(start, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count)));
    }
}
