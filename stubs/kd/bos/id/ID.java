// Stand-in for the platform's id generator: unique ids drawn from DB.genGlobalLongId.
package kd.bos.id;

import kd.bos.db.DB;

public class ID {
    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DB.genGlobalLongId();
        }
        return ids;
    }

    public static String[] genStringIds(int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DB.genStringId(null);
        }
        return ids;
    }
}
