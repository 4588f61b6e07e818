/*
 * Builds RemoteConfigRepositoryImpl for Dagger from providers. Most dependencies are taken from
 * their providers at once. Analytics and the uid retriever are instead wrapped by
 * DoubleCheck.lazy, so their providers are called only when the repository first calls get on
 * them, and at most once for each repository.
 */
package config

import analytics3.BaseAnalytics
import app.config2.RemoteConfigCache
import app.config2.RemoteConfigNetworkClient
import app.device.EnvironmentInfo
import com.ixtenix.felis.core.config.RemoteConfigRepository
import com.ixtenix.felis.core.config.RemoteConfigRepositoryImpl
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import dagger.internal.DoubleCheck
import dagger.internal.Factory
import injection.JsonSerializer
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import uid.UidRetriever

/**
 * Each get() builds a new repository, which starts loading at once; the component keeps one
 * through DoubleCheck. [mainScope] must run on the main thread.
 */
class RemoteConfigRepositoryFactory(
    private val fetcher: Provider<RemoteConfigNetworkClient>,
    private val cache: Provider<RemoteConfigCache>,
    private val jsonParser: Provider<JsonSerializer>,
    private val environmentInfo: Provider<EnvironmentInfo>,
    private val analytics: Provider<BaseAnalytics>,
    private val uidRetriever: Provider<UidRetriever>,
    private val connectivityObserver: Provider<ConnectivityObserver>,
    private val mainScope: Provider<CoroutineScope>,
    private val defaultDispatcher: Provider<CoroutineDispatcher>,
) : Factory<RemoteConfigRepository> {

    /**
     * connectivityObserver is passed straight through, and the repository adds a listener to it in
     * its init, so each repository built here registers one more listener.
     */
    override fun get(): RemoteConfigRepository = RemoteConfigRepositoryImpl(
        fetcher.get(),
        cache.get(),
        jsonParser.get(),
        environmentInfo.get(),
        DoubleCheck.lazy(analytics),
        DoubleCheck.lazy(uidRetriever),
        connectivityObserver.get(),
        mainScope.get(),
        defaultDispatcher.get(),
    )
}
