// Stand-in for the platform's transaction scopes: a per-thread stack of TXHandle over
// connections of the in-memory database of kd.bos.db.DB.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    /** Joins the transaction in progress, or opens one. */
    public static TXHandle required() {
        TXHandle cur = current();
        if (cur != null && cur.getConnection() != null) {
            return push(new TXHandle(cur.getConnection(), false));
        }
        return requiresNew();
    }

    /** Always opens a transaction of its own, committed when the handle closes. */
    public static TXHandle requiresNew() {
        try {
            Connection con = DB.openConnection();
            con.setAutoCommit(false);
            return push(new TXHandle(con, true));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the scope outside any transaction: each statement commits by itself. */
    public static TXHandle notSupported() {
        return push(new TXHandle(null, false));
    }

    public static TXHandle current() {
        return STACK.get().peek();
    }

    private static TXHandle push(TXHandle h) {
        STACK.get().push(h);
        return h;
    }

    static void pop(TXHandle h) {
        STACK.get().remove(h);
    }
}
