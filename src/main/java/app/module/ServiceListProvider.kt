/*
 * Collects every ExternalAnalyticsTracker registered through ServiceLoader and calls load with the
 * Context on each. It returns them in discovery order, or an empty list if none is registered.
 */
package app.module

import android.content.Context
import appservices.ExternalAnalyticsTracker
import callback.Loader
import java.util.ServiceLoader
import dagger.internal.Factory
import dagger.internal.InstanceFactory

internal class ServiceListProvider(private val contextFactory: InstanceFactory<Context>) : Factory<List<ExternalAnalyticsTracker>> {
    override fun get(): List<ExternalAnalyticsTracker> {
        val context = contextFactory.get()
        val iterator = ServiceLoader.load(
            ExternalAnalyticsTracker::class.java,
            ExternalAnalyticsTracker::class.java.classLoader
        ).iterator()
        val list = ArrayList<Loader<Context>>()
        while (iterator.hasNext()) {
            // Each tracker must also be a Loader of Context, or this cast throws.
            val loader = iterator.next() as Loader<Context>
            loader.load(context)
            list.add(loader)
        }
        // The loaders are the same objects ServiceLoader produced as trackers, so the list can be
        // returned as trackers.
        return list as List<ExternalAnalyticsTracker>
    }
}
