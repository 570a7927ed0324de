// Stand-in for the platform's SQL builder: collects SQL text and its positional parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    /** Appends a piece of SQL (kept apart from the previous one by a space) and its '?' parameters. */
    public SqlBuilder append(String part, Object... values) {
        if (sql.length() > 0 && !Character.isWhitespace(sql.charAt(sql.length() - 1))
                && !part.isEmpty() && !Character.isWhitespace(part.charAt(0))) {
            sql.append(' ');
        }
        sql.append(part);
        if (values != null) {
            params.addAll(Arrays.asList(values));
        }
        return this;
    }

    /** Appends "field IN (?,...)" with one parameter per value; an empty list matches no row. */
    public SqlBuilder appendIn(String field, Object[] values) {
        if (values == null || values.length == 0) {
            return append(field + " IN (NULL)");
        }
        StringBuilder in = new StringBuilder(field).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        return append(in.append(')').toString(), values);
    }

    public SqlBuilder appendIn(String field, Collection<?> values) {
        return appendIn(field, values == null ? null : values.toArray());
    }

    public String getSQL() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    @Override
    public String toString() {
        return getSQL();
    }
}
