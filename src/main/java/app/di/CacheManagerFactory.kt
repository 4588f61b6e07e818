/*
 * Dagger factory that creates a new AndroidConnectivityChecker on every get call, using the
 * current context and coroutine scope.
 */
package app.di

import app.connectivity.AndroidConnectivityChecker
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope

internal class CacheManagerFactory(
    private val contextProvider: ComplianceAppComponent.ContextProvider,
    private val scopeProvider: Provider<CoroutineScope>
) : Factory<AndroidConnectivityChecker> {

    override fun get(): AndroidConnectivityChecker =
        AndroidConnectivityChecker(contextProvider.get(), scopeProvider.get())
}
