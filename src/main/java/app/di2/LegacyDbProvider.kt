/*
 * A Dagger factory that opens EventDatabase only when a database file named bqevent.db already
 * exists for the context, and otherwise returns null.
 */
package app.di2

import android.content.Context
import app.analytics.EventDatabase
import dagger.internal.Factory

class LegacyDbProvider(
    private val contextProvider: ValueProvider
) : Factory<EventDatabase?> {

    public override fun get(): EventDatabase? {
        val context = contextProvider.get() as Context
        return if (context.getDatabasePath("bqevent.db").exists()) {
            EventDatabase(context)
        } else {
            null
        }
    }
}
