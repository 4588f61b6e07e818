/*
 * Reads a single value from the first column of the first row of a caller-built Room query on the
 * DAO's database. The query is released at the end of call(), so each instance is good for one
 * call only.
 */
package analytics;

import android.database.Cursor;

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl;

import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class ScalarQueryCallable implements Callable {

    public final O7AnalyticsEventsDaoImpl dao;
    public final RoomSQLiteQuery query;
    /**
     * Chosen by the creator; only 0 is treated specially, so 1, 2 or -1 all take the integer path.
     */
    public final int type;

    public ScalarQueryCallable(O7AnalyticsEventsDaoImpl o7AnalyticsEventsDaoImpl, RoomSQLiteQuery roomQuery, int i) {
        this.type = i;
        this.dao = o7AnalyticsEventsDaoImpl;
        this.query = roomQuery;
    }

    @Override
    public final Object call() {
        // Type 0 reads a boolean result, any other type reads an integer result
        switch (type) {
            case 0: {
                O7AnalyticsEventsDaoImpl o7AnalyticsEventsDaoImpl = this.dao;
                Cursor cursorQuery = DBUtil.query(o7AnalyticsEventsDaoImpl.database, this.query, false);
                try {
                    // An empty result gives Boolean.FALSE; otherwise any non-zero value, e.g. 7,
                    // gives true and 0 gives false.
                    return cursorQuery.moveToFirst() ? Boolean.valueOf(cursorQuery.getInt(0) != 0) : Boolean.FALSE;
                } finally {
                    cursorQuery.close();
                    // release() on the query runs after the cursor closes, on success and when reading
                    // throws.
                    this.query.release();
                }
            }
            default: {
                O7AnalyticsEventsDaoImpl o7AnalyticsEventsDaoImpl2 = this.dao;
                Cursor cursorQuery2 = DBUtil.query(o7AnalyticsEventsDaoImpl2.database, this.query, false);
                try {
                    // An empty result gives 0, so no row and a row holding 0 return the same
                    // Integer.
                    return Integer.valueOf(cursorQuery2.moveToFirst() ? cursorQuery2.getInt(0) : 0);
                } finally {
                    cursorQuery2.close();
                    this.query.release();
                }
            }
        }
    }
}
