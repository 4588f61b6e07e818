/*
 * Creates a scope from the injected dispatcher plus a new SupervisorJob; NetworkCacheFactory hands
 * one such scope to each cache it builds.
 */
package app.module

import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class StorageScopeFactory(@JvmField val dispatcherProvider: Provider<CoroutineDispatcher>) : Factory<CoroutineScope> {

    override fun get(): CoroutineScope {
        return CoroutineScope(dispatcherProvider.get() + SupervisorJob())
    }
}
