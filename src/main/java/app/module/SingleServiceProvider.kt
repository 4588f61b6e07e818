/*
 * Looks up the single AnalyticsCallback registered through ServiceLoader and loads it with the
 * Context. No registration gives null. Two or more throw IllegalStateException, but only after
 * every one of them has been loaded.
 */
package app.module

import android.content.Context
import callback.Loader
import java.util.ServiceLoader
import dagger.internal.Factory
import dagger.internal.InstanceFactory
import analytics6.AnalyticsCallback

internal class SingleServiceProvider(private val contextFactory: InstanceFactory<Context>) : Factory<AnalyticsCallback?> {
    override fun get(): AnalyticsCallback? {
        val context = contextFactory.get()
        val iterator = ServiceLoader.load(AnalyticsCallback::class.java, AnalyticsCallback::class.java.classLoader).iterator()
        val list = ArrayList<Loader<Context>>()
        while (iterator.hasNext()) {
            val loader = iterator.next() as Loader<Context>
            loader.load(context)
            list.add(loader)
        }
        if (list.size > 1) {
            throw IllegalStateException(
                "Multiple implementations available when expecting only one for: '${AnalyticsCallback::class.java.name}'"
            )
        }
        // For an empty list firstOrNull gives null; otherwise it returns the one loaded
        // implementation.
        return list.firstOrNull() as AnalyticsCallback?
    }
}
