package com.ixtenix.felis.core.analytics.tracker.o7.database

internal class EventsTrimMigration(
    startVersion: Int,
    endVersion: Int
) : androidx.room.migration.Migration(startVersion, endVersion) {
    /**
     * The count trim runs before the size trim, so at most 5000 rows remain, fewer if any data is
     * longer than 524288 characters.
     */
    override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
        // Keep only the newest 5000 events
        db.execSQL(
            "DELETE FROM o7_analytics_events\nWHERE seqNum NOT IN\n(\n   SELECT seqNum FROM o7_analytics_events ORDER BY seqNum DESC   LIMIT 5000\n)"
        )

        // Drop events whose data is larger than 0.5MB
        db.execSQL(
            "DELETE FROM o7_analytics_events WHERE length(data) > 524288"
        )
    }
}
