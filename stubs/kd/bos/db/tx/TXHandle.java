// Stand-in for the platform's transaction handle: one scope of TX on the calling thread; closing
// it commits (or rolls back after markRollback) the connection it opened.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {
    private final Connection connection;
    private final boolean owner;
    private boolean rollback;

    TXHandle(Connection connection, boolean owner) {
        this.connection = connection;
        this.owner = owner;
    }

    /** The connection of this scope, or null where the scope runs without a transaction. */
    public Connection getConnection() {
        return connection;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        TX.pop(this);
        if (!owner || connection == null) {
            return;
        }
        try {
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
            connection.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
