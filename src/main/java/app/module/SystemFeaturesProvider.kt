/*
 * Gathers all SystemFeature implementations registered through ServiceLoader, loading each with
 * the Context. It returns the full list, with no limit on the count.
 */
package app.module

import android.content.Context
import callback.Loader
import com.ixtenix.felis.core.info.systemfeature.SystemFeature
import java.util.ServiceLoader
import dagger.internal.Factory
import dagger.internal.InstanceFactory

internal class SystemFeaturesProvider(private val contextFactory: InstanceFactory<Context>) : Factory<List<SystemFeature>> {
    override fun get(): List<SystemFeature> {
        val context = contextFactory.get()
        val iterator = ServiceLoader.load(SystemFeature::class.java, SystemFeature::class.java.classLoader).iterator()
        val list = ArrayList<Loader<Context>>()
        while (iterator.hasNext()) {
            val loader = iterator.next() as Loader<Context>
            loader.load(context)
            list.add(loader)
        }
        // The list already holds the SystemFeature objects, which were typed as loaders only while
        // being loaded.
        return list as List<SystemFeature>
    }
}
