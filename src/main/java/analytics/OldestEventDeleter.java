/*
 * Reusable Room statement that deletes every row of o7_analytics_events; it has no WHERE clause
 * and takes no arguments.
 */
package analytics;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class OldestEventDeleter extends SharedSQLiteStatement {
    @Override
    @NonNull
    public final String createQuery() {
        return "DELETE FROM o7_analytics_events";
    }

    public OldestEventDeleter(RoomDatabase database) {
        super(database);
    }
}
