// Stand-in for the platform's query data set: a list-backed, forward-only cursor over rows read
// by a query (field names from the query's select list).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final String[] fieldNames;
    private final List<Row> rows = new ArrayList<>();
    private int pos;

    public DataSet(String[] fieldNames, List<Object[]> values) {
        this.fieldNames = fieldNames;
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < fieldNames.length; i++) {
            index.put(fieldNames[i].toLowerCase(), i);
        }
        for (Object[] v : values) {
            rows.add(new Row(index, v));
        }
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(pos++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** Keeps the rows not read yet under a new cache id, reachable through Algo.getCacheDataSet. */
    public CachedDataSet cache() {
        List<Row> rest = new ArrayList<>(rows.subList(pos, rows.size()));
        pos = rows.size();
        return Algo.putCache(new CachedDataSet(rest));
    }

    @Override
    public void close() {
        pos = rows.size();
    }
}
