/*
 * A Room callback that, only when the database file is first created, runs the event migration's
 * onCreate and then each supplied migration on it.
 */
package app.di2

import app.analytics.EventMigration
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class DatabaseCallback(
    private val upgrade: EventMigration,
    private val migrations: Set<Migration>,
) : RoomDatabase.Callback() {

    override fun onCreate(db: SupportSQLiteDatabase) {
        upgrade.onCreate(db)
        migrations.forEach { it.migrate(db) }
    }
}
