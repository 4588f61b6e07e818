/*
 * Supplies Room with the INSERT statement for the o7_analytics_events table and binds one
 * O7AnalyticsEvent to its nineteen placeholders. Each bind index follows the column order written
 * in the query text, so adding or moving a column means changing the query and every index after
 * it together.
 */
package analytics;

import androidx.annotation.NonNull;

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EventInsertionAdapter extends EntityInsertionAdapter {
    @Override
    @NonNull
    public final String createQuery() {
        // nullif(?, 0) stores NULL in seqNum when the bound sequence number is 0, while a number
        // such as 5 is stored as 5. OR ABORT makes a constraint conflict abort this statement with
        // an error instead of replacing the existing row.
        return "INSERT OR ABORT INTO `o7_analytics_events` (`seqNum`,`gid`,`eid`,`rts`,`p1`,`p2`,`p3`,`p4`,`p5`,`data`,`reportingId`,`res`,`appVersion`,`sid`,`usid`,`wifi`,`rtzo`,`oDE`,`immediate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull Object value) {
        // Room passes the entity as Object; anything other than an O7AnalyticsEvent fails this
        // cast with a ClassCastException.
        O7AnalyticsEvent o7AnalyticsEvent = (O7AnalyticsEvent) value;
        statement.bindLong(1, o7AnalyticsEvent.getSequenceNumber());
        // Group id, event id and app version are bound with bindString directly, without the null
        // check given to the optional string columns below.
        statement.bindString(2, o7AnalyticsEvent.getGroupId());
        statement.bindString(3, o7AnalyticsEvent.getEventId());
        Long rts = o7AnalyticsEvent.getTimeStamp();
        // Every optional column follows this pattern: a null wrapper binds SQL NULL, otherwise the
        // unboxed value is bound.
        if (rts == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, rts.longValue());
        }
        String p1 = o7AnalyticsEvent.getParam1();
        if (p1 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, p1);
        }
        String p2 = o7AnalyticsEvent.getParam2();
        if (p2 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, p2);
        }
        Long p3 = o7AnalyticsEvent.getParam3();
        if (p3 == null) {
            statement.bindNull(7);
        } else {
            statement.bindLong(7, p3.longValue());
        }
        Long p4 = o7AnalyticsEvent.getParam4();
        if (p4 == null) {
            statement.bindNull(8);
        } else {
            statement.bindLong(8, p4.longValue());
        }
        String p5 = o7AnalyticsEvent.getParam5();
        if (p5 == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, p5);
        }
        String data = o7AnalyticsEvent.getData();
        if (data == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, data);
        }
        String reportingId = o7AnalyticsEvent.getReportingId();
        if (reportingId == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, reportingId);
        }
        Long res = o7AnalyticsEvent.getElapsedTime();
        if (res == null) {
            statement.bindNull(12);
        } else {
            statement.bindLong(12, res.longValue());
        }
        statement.bindString(13, o7AnalyticsEvent.getAppVersion());
        // Session id, network and time zone offset are bound as plain longs and never become NULL.
        statement.bindLong(14, o7AnalyticsEvent.getSessionId());
        Long usid = o7AnalyticsEvent.getEngineSessionId();
        if (usid == null) {
            statement.bindNull(15);
        } else {
            statement.bindLong(15, usid.longValue());
        }
        statement.bindLong(16, o7AnalyticsEvent.getNetwork());
        statement.bindLong(17, o7AnalyticsEvent.getTimeZoneOffset());
        Boolean ode = o7AnalyticsEvent.isOnDemand();
        // The three-state Boolean is kept in the column: true binds 1, false binds 0, and null
        // binds NULL.
        Integer odeValue = ode == null ? null : Integer.valueOf(ode.booleanValue() ? 1 : 0);
        if (odeValue == null) {
            statement.bindNull(18);
        } else {
            statement.bindLong(18, odeValue.intValue());
        }
        // Immediate is a primitive boolean, so it is always 1 or 0 and never NULL.
        statement.bindLong(19, o7AnalyticsEvent.getImmediate() ? 1L : 0L);
    }

    public EventInsertionAdapter(RoomDatabase database) {
        super(database);
    }
}
