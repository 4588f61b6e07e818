/*
 * Reusable Room statement that overwrites an event's seqNum and immediate flag, finding the row by
 * its current seqNum; the caller binds all three placeholders.
 */
package analytics;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class EventUpdateAdapter extends SharedSQLiteStatement {
    @Override
    @NonNull
    public final String createQuery() {
        return "UPDATE OR ABORT `o7_analytics_events` SET `seqNum` = ?,`immediate` = ? WHERE `seqNum` = ?";
    }

    public EventUpdateAdapter(RoomDatabase database) {
        super(database);
    }
}
