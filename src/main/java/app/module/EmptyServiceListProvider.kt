package app.module

import android.content.Context
import callback.Loader
import java.util.ServiceLoader
import networking.interceptor.CustomInterceptor
import dagger.internal.Factory
import dagger.internal.InstanceFactory

/**
 * Returns every CustomInterceptor found, each loaded with the context; the list is empty only when
 * none are registered.
 */
internal class EmptyServiceListProvider(private val contextFactory: InstanceFactory<Context>) : Factory<List<Loader>> {
    override fun get(): List<Loader> {
        val context = contextFactory.get()
        val iterator = ServiceLoader.load(CustomInterceptor::class.java, CustomInterceptor::class.java.classLoader).iterator()
        val list = ArrayList<Loader>()
        while (iterator.hasNext()) {
            val loader = iterator.next() as Loader
            loader.load(context)
            list.add(loader)
        }
        return list
    }
}
