package app.di2

import app.analytics.EventMigration
import t3.RoomDatabase
import app.scheduling.Migration
import y3.SupportSQLiteDatabase

class DatabaseCallback(
    private val upgrade: EventMigration,
    private val migrations: Set<Migration>,
) : RoomDatabase.Callback() {

    /**
     * The legacy event upgrade always runs first, then each migration in set iteration order.
     */
    public override fun a(db: SupportSQLiteDatabase) {
        upgrade.migrate(db)
        migrations.forEach { it.migrate(db) }
    }
}
