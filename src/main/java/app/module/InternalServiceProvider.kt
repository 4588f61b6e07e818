/*
 * Returns the HostnameSelector from the wrapped provider unchanged, and fails through Dagger's
 * null check if that provider returns null.
 */
package app.module

import app.discovery.HostnameSelector
import dagger.internal.Preconditions
import dagger.internal.Factory
import javax.inject.Provider

internal class InternalServiceProvider(
    private val internalServiceProvider: Provider<HostnameSelector>,
) : Factory<HostnameSelector> {

    override fun get(): HostnameSelector {
        // Each call asks the wrapped provider again, so any caching is up to that provider.
        val serviceDiscoveryInternal = internalServiceProvider.get()
        Preconditions.checkNotNullFromProvides(serviceDiscoveryInternal)
        return serviceDiscoveryInternal
    }

}
