package app.analytics

import app.di2.LegacyDbProvider
import app.di2.ValueProvider
import dagger.internal.Factory
import injection.JsonSerializer

/**
 * The legacy event upgrade over the legacy database (null when its file is absent) and the app
 * component's JSON serializer, read on first use.
 */
class EventMigrationProvider(
    private val legacyDbProvider: LegacyDbProvider,
    private val jsonParserProvider: ValueProvider,
) : Factory<EventMigration> {

    override fun get(): EventMigration = EventMigration(legacyDbProvider.get()) { jsonParserProvider.get() as JsonSerializer }
}
