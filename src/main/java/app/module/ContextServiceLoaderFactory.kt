package app.module

import advertising.AdvertisingIdProvider
import android.content.Context
import app.advertising.GoogleAdvertisingIdProvider
import callback.Loader
import dagger.internal.Factory
import java.util.Arrays
import java.util.ServiceConfigurationError
import messages.Messages

/**
 * Loads the available [AdvertisingIdProvider] implementations and initialises each of them with the context. Fails
 * when more than one implementation is available.
 */
class ContextServiceLoaderFactory(
    @JvmField val contextProvider: Factory<*>,
) : Factory<AdvertisingIdProvider?> {

    override fun get(): AdvertisingIdProvider? {
        val context = contextProvider.get() as Context

        // Failures while creating the implementations surface as ServiceConfigurationError
        val iterator = try {
            // The list holds only GoogleAdvertisingIdProvider, so at most one candidate exists.
            Arrays.asList<AdvertisingIdProvider>(GoogleAdvertisingIdProvider()).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }

        val loader = ArrayList<Any>()
        while (iterator.hasNext()) {
            // Each implementation must also be a Loader, or the cast throws; it is loaded before
            // being kept.
            val implementation = iterator.next() as Loader<Context>
            implementation.load(context)
            loader.add(implementation)
        }
        // More than one loaded implementation throws IllegalStateException; zero is allowed.
        check(loader.size <= 1) { Messages.formatClassMessage(AdvertisingIdProvider::class.java, StringBuilder("Multiple implementations available when expecting only one for: '"), '\'') }

        // Null when no implementation was loaded.
        return loader.firstOrNull() as AdvertisingIdProvider?
    }
}
