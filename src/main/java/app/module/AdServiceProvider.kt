/*
 * Finds the single ContextProvider implementation registered through ServiceLoader. Each
 * implementation it finds is loaded with the injected Context before it is counted. It returns
 * null when none is registered and throws when more than one is.
 */
package app.module

import android.content.Context
import app.platform.ContextProvider
import callback.Loader
import java.util.ServiceLoader
import dagger.internal.Factory
import dagger.internal.InstanceFactory

internal class AdServiceProvider(
    @Suppress("UNUSED_PARAMETER") module: AppModule,
    private val contextFactory: InstanceFactory<Context>,
) : Factory<ContextProvider?> {
    override fun get(): ContextProvider? {
        val context = contextFactory.get()
        val iterator = ServiceLoader.load(ContextProvider::class.java, ContextProvider::class.java.classLoader).iterator()
        val list = ArrayList<Loader<Context>>()
        while (iterator.hasNext()) {
            // Every registered implementation must also be a Loader of Context, or this cast
            // throws.
            val loader = iterator.next() as Loader<Context>
            loader.load(context)
            list.add(loader)
        }
        // The count is checked only after the loop, so every implementation has already had load
        // called even when this throws.
        if (list.size > 1) {
            throw IllegalStateException(
                "Multiple implementations available when expecting only one for: '${ContextProvider::class.java.name}'"
            )
        }
        return list.firstOrNull() as ContextProvider?
    }
}
