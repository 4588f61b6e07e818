package app.di2

import android.content.Context
import app.analytics.EventDatabase

class LegacyDbProvider(
    private val contextProvider: ValueProvider
) : ti.c_2 {

    public override fun get(): EventDatabase? {
        val context = contextProvider.get() as Context
        // The legacy database is only opened if its file already exists. Otherwise this returns
        // null.
        return if (context.getDatabasePath("bqevent.db").exists()) {
            EventDatabase(context)
        } else {
            null
        }
    }
}
