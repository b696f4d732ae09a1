// Stand-in for datatransport's SQLiteEventStore. The app sends no events through datatransport, so
// no store is ever built; only the members that MultiTask names are here.
package g0;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class j_2 implements c_2, d {
    public interface Clock {
        long a();
    }

    public static final class Config {
        public long d;
    }

    public Clock b;
    public Config d;
    public SQLiteDatabase database;

    public static Object H(Cursor cursor, h_2 function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public final SQLiteDatabase d() {
        return database;
    }

    public final void E(int count, c0.c_2 reason, String logSource) {
    }

    public final Iterable A(Object function) {
        return java.util.Collections.emptyList();
    }
}
