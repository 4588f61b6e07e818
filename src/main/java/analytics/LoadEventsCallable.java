/*
 * Runs a caller-built Room query on the DAO's database and turns each cursor row into an
 * O7AnalyticsEvent, returning them in cursor order in an ArrayList. Column positions are looked up
 * by name once before the loop, so the query may select the columns in any order as long as all
 * nineteen are present. Both the cursor and the query are released in finally, so the
 * RoomSQLiteQuery must not be used again after call().
 */
package analytics;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent;
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl;
import com.ixtenix.felis.core.analytics.tracker.o7.database.FelisDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Callable which runs the given query and maps every row to an {@link O7AnalyticsEvent}.
 */
public final class LoadEventsCallable implements Callable {

    public final O7AnalyticsEventsDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public LoadEventsCallable(O7AnalyticsEventsDaoImpl dao, RoomSQLiteQuery uidList) {
        this.dao = dao;
        this.statement = uidList;
    }

    @Override
    @NonNull
    public final Object call() {
        O7AnalyticsEvent o7AnalyticsEvent;
        FelisDatabase_Impl felisDatabase_Impl = this.dao.database;
        RoomSQLiteQuery uidList = this.statement;
        // The query runs as soon as call() starts, so the result reflects the table at that moment
        // and not when the Callable was created.
        Cursor cursorQuery = DBUtil.query(felisDatabase_Impl, uidList, false);
        try {
            // Each lookup throws if its name is missing from the result, and the finally block
            // still closes the cursor and releases the query in that case.
            int columnIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "seqNum");
            int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "gid");
            int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "eid");
            int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "rts");
            int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "p1");
            int columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "p2");
            int columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "p3");
            int columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "p4");
            int columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "p5");
            int columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "data");
            int columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "reportingId");
            int columnIndex12 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "res");
            int columnIndex13 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "appVersion");
            int columnIndex14 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "sid");
            int columnIndex15 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "usid");
            int columnIndex16 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "wifi");
            int columnIndex17 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "rtzo");
            int columnIndex18 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "oDE");
            int columnIndex19 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "immediate");
            // The list is sized from the row count, so a result of 25 rows gets capacity 25 up
            // front; an empty result yields an empty list, never null.
            ArrayList arrayList = new ArrayList(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                // Optional columns pass through isNull so SQL NULL becomes Java null. oDE is
                // turned back into a Boolean: NULL gives null, 0 gives false, and any other value
                // such as 2 gives true. immediate gives true for any non-zero value. Columns read
                // without isNull (seqNum, gid, eid, appVersion, sid, wifi, rtzo, immediate) are
                // handed to the constructor as the cursor returns them.
                o7AnalyticsEvent = new O7AnalyticsEvent(cursorQuery.getInt(columnIndex), cursorQuery.getString(columnIndex2), cursorQuery.getString(columnIndex3), cursorQuery.isNull(columnIndex4) ? null : Long.valueOf(cursorQuery.getLong(columnIndex4)), cursorQuery.isNull(columnIndex5) ? null : cursorQuery.getString(columnIndex5), cursorQuery.isNull(columnIndex6) ? null : cursorQuery.getString(columnIndex6), cursorQuery.isNull(columnIndex7) ? null : Long.valueOf(cursorQuery.getLong(columnIndex7)), cursorQuery.isNull(columnIndex8) ? null : Long.valueOf(cursorQuery.getLong(columnIndex8)), cursorQuery.isNull(columnIndex9) ? null : cursorQuery.getString(columnIndex9), cursorQuery.isNull(columnIndex10) ? null : cursorQuery.getString(columnIndex10), cursorQuery.isNull(columnIndex11) ? null : cursorQuery.getString(columnIndex11), cursorQuery.isNull(columnIndex12) ? null : Long.valueOf(cursorQuery.getLong(columnIndex12)), cursorQuery.getString(columnIndex13), cursorQuery.getLong(columnIndex14), cursorQuery.isNull(columnIndex15) ? null : Long.valueOf(cursorQuery.getLong(columnIndex15)), cursorQuery.getInt(columnIndex16), cursorQuery.getInt(columnIndex17), cursorQuery.isNull(columnIndex18) ? null : Integer.valueOf(cursorQuery.getInt(columnIndex18)) == null ? null : Boolean.valueOf(cursorQuery.getInt(columnIndex18) != 0), cursorQuery.getInt(columnIndex19) != 0);
                arrayList.add(o7AnalyticsEvent);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            // release() on the statement runs after the cursor closes, whether or not mapping throws.
            uidList.release();
        }
    }
}
