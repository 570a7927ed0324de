// Stand-in for the platform's database access layer: runs the given SQL through JDBC on one
// in-memory H2 database (MS SQL Server compatibility mode, so "TOP n" runs unchanged) for every
// route. The schema (/schema.sql, plain CREATE TABLE statements) is run at first use.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class DB {
    private static final String URL = "jdbc:h2:mem:kd_bos;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;"
            + "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000L);
    private static volatile boolean schemaReady;

    @FunctionalInterface
    private interface SqlWork<T> {
        T run(Connection con) throws Exception;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, (Object[]) null, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder builder, ResultSetHandler<T> handler) {
        return query(route, builder.getSQL(), builder.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, kd.bos.dataentity.SqlParameter[] params, ResultSetHandler<T> handler) {
        return query(route, sql, (Object[]) params, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(sql, con -> {
            try (PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static boolean execute(DBRoute route, SqlBuilder builder) {
        return execute(route, builder.getSQL(), builder.getParams());
    }

    /** Runs an insert, update, delete or DDL statement; true when it changed at least one row. */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return run(sql, con -> {
            try (PreparedStatement ps = prepare(con, sql, params)) {
                ps.execute();
                return ps.getUpdateCount() > 0;
            }
        });
    }

    /** Unique, increasing ids for the whole process. */
    public static long genGlobalLongId() {
        return LAST_ID.incrementAndGet();
    }

    /** Unique string ids: the next global id in base 36, upper case. */
    public static String genStringId(String tableName) {
        return Long.toString(genGlobalLongId(), 36).toUpperCase();
    }

    private static <T> T run(String sql, SqlWork<T> work) {
        TXHandle tx = TX.current();
        Connection txCon = tx == null ? null : tx.getConnection();
        try {
            if (txCon != null) {
                return work.run(txCon);
            }
            try (Connection con = openConnection()) {
                return work.run(con);
            }
        } catch (Exception e) {
            if (txCon != null) {
                tx.markRollback();
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException("SQL failed: " + sql + " : " + e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object p = params[i];
                if (p instanceof kd.bos.dataentity.SqlParameter) {
                    kd.bos.dataentity.SqlParameter sp = (kd.bos.dataentity.SqlParameter) p;
                    Object v = jdbcValue(sp.getValue());
                    if (v == null) {
                        ps.setNull(i + 1, sp.getDbType() == 0 ? Types.NULL : sp.getDbType());
                    } else {
                        ps.setObject(i + 1, v);
                    }
                } else {
                    ps.setObject(i + 1, jdbcValue(p));
                }
            }
        }
        return ps;
    }

    private static Object jdbcValue(Object v) {
        if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)
                && !(v instanceof java.sql.Time)) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        return v;
    }

    /** A new connection to the shared database; the schema is run once, on the first one. */
    public static Connection openConnection() throws SQLException {
        Connection con = DriverManager.getConnection(URL);
        if (!schemaReady) {
            initSchema(con);
        }
        return con;
    }

    private static synchronized void initSchema(Connection con) throws SQLException {
        if (schemaReady) {
            return;
        }
        try (InputStream in = DB.class.getResourceAsStream("/schema.sql"); Statement st = con.createStatement()) {
            if (in != null) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (String stmt : text.replaceAll("(?m)^\\s*--.*$", "").split(";")) {
                    if (!stmt.isBlank()) {
                        st.execute(stmt);
                    }
                }
            }
        } catch (IOException e) {
            throw new SQLException("cannot read /schema.sql", e);
        }
        schemaReady = true;
    }
}
