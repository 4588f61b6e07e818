/*
 * Collects every CustomInterceptor implementation registered through ServiceLoader, loading each
 * with the Context first. It returns them all in discovery order, and the list is empty when none
 * is registered.
 */
package app.module

import android.content.Context
import callback.Loader
import java.util.ServiceLoader
import networking.interceptor.CustomInterceptor
import dagger.internal.Factory

internal class EmptyServiceListProvider(private val contextFactory: Factory<Context>) : Factory<List<Loader<Context>>> {
    override fun get(): List<Loader<Context>> {
        val context = contextFactory.get()
        val iterator = ServiceLoader.load(CustomInterceptor::class.java, CustomInterceptor::class.java.classLoader).iterator()
        val list = ArrayList<Loader<Context>>()
        while (iterator.hasNext()) {
            // Unlike the single-instance providers here, there is no count check, so any number of
            // registrations is accepted.
            val loader = iterator.next() as Loader<Context>
            loader.load(context)
            list.add(loader)
        }
        return list
    }
}
