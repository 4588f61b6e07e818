/*
 * Builds a new Room database file named DATABASE_NAME each time get is called, casting the three
 * provider results to the context, the event migration and a set of migrations. The migration set
 * serves two paths: DatabaseCallback runs it on a freshly created file, and the builder registers
 * it for version upgrades alongside EventsTrimMigration.
 */
package app.di2

import android.content.Context
import app.analytics.EventMigration
import app.analytics.EventMigrationProvider
import com.ixtenix.felis.core.analytics.tracker.o7.database.EventsTrimMigration
import com.ixtenix.felis.core.analytics.tracker.o7.database.FelisDatabase
import androidx.room.Room
import androidx.room.migration.Migration
import dagger.internal.Factory

class FelisDatabaseProvider(
    private val contextProvider: ValueProvider,
    private val upgradeProvider: EventMigrationProvider,
    private val migrationsProvider: Factory<*>,
) : Factory<FelisDatabase> {

    private companion object {
        const val DATABASE_NAME = "felis.db"
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(): FelisDatabase {
        val context = contextProvider.get() as Context
        val upgrade = upgradeProvider.get() as EventMigration
        val migrations =
            migrationsProvider.get() as Set<Migration>
        val databaseBuilder = Room.databaseBuilder(
            context,
            FelisDatabase::class.java,
            DATABASE_NAME
        )

        // runs the legacy upgrade and the legacy migrations from the database callback
        databaseBuilder.addCallback(DatabaseCallback(upgrade, migrations))

        // Registering the set with the builder lets Room apply it when an existing file opens at
        // an older version, which the creation callback never sees.
        migrations.forEach(databaseBuilder::addMigrations)
        listOf(
            EventsTrimMigration(1, 2)
        ).forEach(databaseBuilder::addMigrations)

        return databaseBuilder.build()
    }
}
