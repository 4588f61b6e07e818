/*
 * Turns the graph's javax.inject providers into the app's shared services. Each factory keeps its
 * providers as fields and reads them only inside get, so constructing a factory builds nothing.
 * Several outputs feed later factories: the connectivity observer and common query params reach
 * the remote config, HTTP and network component factories, and the config reaches the query params
 * and device time factories. A dependency wrapped in DoubleCheck.lazy is read on first use by the
 * built object and then cached, while one passed as a bare Provider is read whenever that object
 * calls it. The two factories with no inputs expose a single INSTANCE instead.
 */
package app.component2

import analytics3.Analytics
import analytics3.AnalyticsImpl
import analytics3.BaseAnalytics
import analytics3.LegacyEventMapper
import android.content.Context
import android.content.SharedPreferences
import app.config2.ConfigImpl
import app.config2.RemoteConfigCache
import app.config2.RemoteConfigInstalledApps
import app.config2.RemoteConfigNetworkClient
import app.config2.RemoteConfigPostBody
import app.config2.RemoteConfigQueryParams
import app.config2.RemoteConfigStorage
import app.config2.SharedPrefsRemoteConfigStorage
import app.config5.CountryManager
import advertising.AdvertisingIdProvider
import app.device.AdvertisingIdManager
import app.device.DeviceInfoImpl
import app.device.DeviceInfoProvider
import app.device.EnvironmentInfo
import app.device.EnvironmentInfoImpl
import app.device.InstalledAppsProviderImpl
import app.devicetime.DeviceTimeImpl
import app.devicetime.DeviceTimeObserver
import app.devicetime.DeviceTimeRepository
import app.devicetime.DeviceTimeRepositoryImpl
import app.discovery.BaseUrlProvider
import app.module.ContextServiceLoaderFactory
import app.discovery.HostnameSelector
import felis.component.NetworkComponent
import felis.component.NetworkComponentImpl
import networking2.ComplianceParamsSource
import networking2.QueryParamsSource
import app.signature.DefaultSignatureProvider
import app.signature.SignatureProvider
import app.uid.LocalFileUidProvider
import app.uid.PreferencesUidProvider
import app.uid.UidProvider
import app.uid.UidRequestActivitiesHandler
import appservices.ExternalTrackerRepository
import appservices.SharedPreferencesVideoCounter
import aas.FelisAntiAddiction
import audio.volume.VolumeChangeListener
import cache.InMemoryCache
import cache.StorageCacheMetadata
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.config.RemoteConfigRepository
import com.ixtenix.felis.core.info.InstalledAppsProvider
import com.ixtenix.felis.core.info.systemfeature.SystemFeature
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.ExternalNetworkingServiceImpl
import com.ixtenix.felis.core.networking.NetworkingClient
import com.ixtenix.felis.core.networking.cache.StorageCache
import com.ixtenix.felis.core.networking.client.FelisHttpClient
import com.ixtenix.felis.core.networking.client.FelisHttpClientImpl
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserverImpl
import com.ixtenix.felis.core.session.ActivityCounter
import com.ixtenix.felis.core.session.ActivityTracker
import dagger.internal.DoubleCheck
import dagger.internal.Factory
import injection.JsonSerializer
import java.io.File
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import lifecycle.LifecycleHolder
import networking2.CommonQueryParamsProviderImpl
import networking2.NetworkApi
import app.config2.TalkingFriendsApi
import uid.UidRetriever
import uid.UidRetrieverImpl

/*
 * Factories of the app graph whose classes have no factory of their own in the tree. Each builds
 * its class from the providers AppComponentImpl passes, in the order it passes them.
 */

internal class MainDispatcherFactory : Factory<CoroutineDispatcher> {
    /**
     * Hands out the platform main dispatcher and caches nothing itself, so sharing one factory
     * instance costs nothing.
     */
    override fun get(): CoroutineDispatcher = Dispatchers.Main

    /**
     * The factory is stateless, so every caller can use this one instance instead of building its
     * own.
     */
    object InstanceHolder {
        @JvmField
        val INSTANCE = MainDispatcherFactory()
    }
}

internal class LegacyEventMapperFactory(private val jsonParser: Provider<JsonSerializer>) : Factory<LegacyEventMapper> {
    /**
     * The serializer provider is wrapped in DoubleCheck.lazy, so the mapper resolves the
     * serializer only when it first needs it and reuses that same object afterwards.
     */
    override fun get() = LegacyEventMapper(DoubleCheck.lazy(jsonParser))
}

internal class ExternalTrackerRepositoryFactory(
    private val preferences: Provider<SharedPreferences>,
) : Factory<ExternalTrackerRepository> {
    /**
     * The repository contract is served by SharedPreferencesVideoCounter, which gets the
     * preferences Provider itself rather than a resolved SharedPreferences, so the counter decides
     * when the preferences are read.
     */
    override fun get(): ExternalTrackerRepository = SharedPreferencesVideoCounter(preferences)
}

internal class AnalyticsImplFactory(
    private val legacyMapper: Provider<LegacyEventMapper>,
    private val defaultScope: Provider<CoroutineScope>,
    private val externalTrackerRepository: Provider<ExternalTrackerRepository>,
) : Factory<Analytics> {
    /**
     * Every get constructs a new AnalyticsImpl and resolves each of the three providers once for
     * it. Any sharing of the analytics instance has to come from how the caller wraps this
     * factory.
     */
    override fun get(): Analytics = AnalyticsImpl(legacyMapper.get(), defaultScope.get(), externalTrackerRepository.get())
}

internal class UidRequestActivitiesHandlerFactory : Factory<UidRequestActivitiesHandler> {
    /**
     * The handler takes no dependencies, so one stateless factory instance is enough.
     */
    override fun get() = UidRequestActivitiesHandler()

    object InstanceHolder {
        @JvmField
        val INSTANCE = UidRequestActivitiesHandlerFactory()
    }
}

internal class PreferencesUidProviderFactory(
    private val preferences: Provider<SharedPreferences>,
) : Factory<PreferencesUidProvider> {
    /**
     * The preferences are deferred through DoubleCheck.lazy, so creating the uid provider does not
     * touch SharedPreferences. They are read on first use and cached for that provider.
     */
    override fun get() = PreferencesUidProvider(DoubleCheck.lazy(preferences))
}

internal class LocalFileUidProviderFactory(
    private val analytics: Provider<out BaseAnalytics>,
    private val context: Provider<Context>,
    private val storageDispatcher: Provider<CoroutineDispatcher>,
) : Factory<LocalFileUidProvider> {
    /**
     * The constructor takes context first and analytics second, which is the reverse of the field
     * order here. Keep that order if arguments are added. Provider<out BaseAnalytics> accepts a
     * provider of any BaseAnalytics subtype.
     */
    override fun get() = LocalFileUidProvider(context.get(), analytics.get(), storageDispatcher.get())
}

internal class UidRetrieverFactory(
    private val retrieveChain: Provider<Array<UidProvider>>,
    private val prefsProvider: Provider<PreferencesUidProvider>,
    private val localFileProvider: Provider<LocalFileUidProvider>,
    private val analytics: Provider<out BaseAnalytics>,
    private val scope: Provider<CoroutineScope>,
    private val mainDispatcher: Provider<CoroutineDispatcher>,
) : Factory<UidRetriever> {
    /**
     * retrieveChain and mainDispatcher are handed over as Providers, not values, so the uid
     * provider array and the dispatcher are resolved only when the retriever asks for them. The
     * other four dependencies are resolved now, once per get.
     */
    override fun get(): UidRetriever = UidRetrieverImpl(
        retrieveChain, prefsProvider.get(), localFileProvider.get(), analytics.get(), scope.get(), mainDispatcher
    )
}

internal class DeviceInfoFactory(
    private val context: Provider<Context>,
    private val systemFeatures: Provider<List<SystemFeature>>,
) : Factory<DeviceInfoProvider> {
    /**
     * The context is read lazily on first use, while the system feature list is resolved
     * immediately and passed as a fixed list.
     */
    override fun get(): DeviceInfoProvider = DeviceInfoImpl(DoubleCheck.lazy(context), systemFeatures.get())
}

internal class SignatureProviderFactory(private val context: Provider<Context>) : Factory<SignatureProvider> {
    /**
     * Resolves the context when get is called and builds a DefaultSignatureProvider over it, one
     * per call.
     */
    override fun get(): SignatureProvider = DefaultSignatureProvider(context.get())
}

internal class ConnectivityObserverImplFactory(
    private val context: Provider<Context>,
    private val applicationState: Provider<LifecycleHolder>,
    private val scope: Provider<CoroutineScope>,
    private val defaultDispatcher: Provider<CoroutineDispatcher>,
) : Factory<ConnectivityObserver> {
    /**
     * All four dependencies are resolved at get time. The observer receives both the application
     * lifecycle holder and a scope, so it can follow app state on that scope.
     */
    override fun get(): ConnectivityObserver =
        ConnectivityObserverImpl(context.get(), applicationState.get(), scope.get(), defaultDispatcher.get())
}

internal class CommonQueryParamsProviderImplFactory(
    private val context: Provider<Context>,
    private val config: Provider<Config>,
    private val compliance: Provider<Compliance>,
    private val environmentInfo: Provider<*>,
    private val signatureProvider: Provider<SignatureProvider>,
    private val connectivityObserver: Provider<ConnectivityObserver>,
) : Factory<CommonQueryParamsProvider> {
    /**
     * environmentInfo is declared as Provider<*>, so its value is cast to EnvironmentInfo here. A
     * provider yielding another type fails with a ClassCastException on this get, not when the
     * graph is wired.
     */
    override fun get(): CommonQueryParamsProvider = CommonQueryParamsProviderImpl(
        context.get(), config.get(), compliance.get(), environmentInfo.get() as EnvironmentInfo,
        signatureProvider.get(), connectivityObserver.get()
    )
}

internal class RemoteConfigQueryParamsFactory(
    private val compliance: Provider<Compliance>,
    private val environmentInfo: Provider<*>,
    private val commonQueryParams: Provider<CommonQueryParamsProvider>,
    private val dispatcher: Provider<CoroutineDispatcher>,
) : Factory<RemoteConfigQueryParams> {
    /**
     * The environment info goes through the same unchecked Provider<*> cast as in the common query
     * params factory. The dispatcher is resolved now and passed to the query params builder.
     */
    override fun get() = RemoteConfigQueryParams(
        compliance.get(), environmentInfo.get() as EnvironmentInfo, commonQueryParams.get(), dispatcher.get()
    )
}

internal class RemoteConfigInstalledAppsFactory(
    private val installedApps: Provider<out InstalledAppsProvider>,
    private val dispatcher: Provider<CoroutineDispatcher>,
) : Factory<RemoteConfigInstalledApps> {
    /**
     * Provider<out InstalledAppsProvider> lets any implementation's provider be passed. Both
     * values are resolved at get time.
     */
    override fun get() = RemoteConfigInstalledApps(installedApps.get(), dispatcher.get())
}

internal class RemoteConfigPostBodyFactory(
    private val context: Provider<Context>,
    private val environmentInfo: Provider<*>,
    private val config: Provider<Config>,
    private val countryManager: Provider<CountryManager>,
    private val installedApps: Provider<RemoteConfigInstalledApps>,
    private val analytics: Provider<out BaseAnalytics>,
    private val compliance: Provider<Compliance>,
    private val dispatcher: Provider<CoroutineDispatcher>,
) : Factory<RemoteConfigPostBody> {
    /**
     * FelisAntiAddiction is passed as the object itself, not through a provider, so the graph
     * cannot replace it. All eight providers are resolved when get runs, and environment info is
     * cast from Provider<*>.
     */
    override fun get() = RemoteConfigPostBody(
        context.get(), environmentInfo.get() as EnvironmentInfo, config.get(), countryManager.get(),
        installedApps.get(), analytics.get(), compliance.get(), FelisAntiAddiction, dispatcher.get()
    )
}

internal class RemoteConfigNetworkClientFactory(
    private val api: Provider<TalkingFriendsApi>,
    private val serviceDiscovery: Provider<HostnameSelector>,
    private val connectivityObserver: Provider<ConnectivityObserver>,
    private val configQueryParams: Provider<RemoteConfigQueryParams>,
    private val postBody: Provider<RemoteConfigPostBody>,
    private val analytics: Provider<out BaseAnalytics>,
    private val environmentInfo: Provider<*>,
    private val networkDispatcher: Provider<CoroutineDispatcher>,
) : Factory<RemoteConfigNetworkClient> {
    /**
     * The API, service discovery, query params, post body and analytics are all deferred with
     * DoubleCheck.lazy, so the client can be built before they exist. The lambda re-types the
     * Provider<out BaseAnalytics> as a Provider<BaseAnalytics> so the Lazy has the exact type the
     * client expects, and analytics is still read only on first use. The connectivity observer,
     * environment info and dispatcher are resolved immediately.
     */
    override fun get() = RemoteConfigNetworkClient(
        DoubleCheck.lazy(api), DoubleCheck.lazy(serviceDiscovery), connectivityObserver.get(),
        DoubleCheck.lazy(configQueryParams), DoubleCheck.lazy(postBody), DoubleCheck.lazy(Provider<BaseAnalytics> { analytics.get() }),
        environmentInfo.get() as EnvironmentInfo, networkDispatcher.get()
    )
}

internal class RemoteConfigStorageFactory(
    private val context: Provider<Context>,
    private val jsonParser: Provider<JsonSerializer>,
) : Factory<RemoteConfigStorage> {
    /**
     * The storage contract is served by SharedPrefsRemoteConfigStorage, built from a context and
     * serializer resolved on this get.
     */
    override fun get(): RemoteConfigStorage = SharedPrefsRemoteConfigStorage(context.get(), jsonParser.get())
}

internal class StorageCacheMetadataFactory(
    private val cacheDir: Provider<File>,
    private val storageDispatcher: Provider<CoroutineDispatcher>,
) : Factory<StorageCacheMetadata> {
    /**
     * The dispatcher comes first and is resolved, while the cache directory is passed as the
     * Provider itself. The File is therefore obtained whenever the metadata asks for it, not at
     * construction.
     */
    override fun get() = StorageCacheMetadata(storageDispatcher.get(), cacheDir)
}

internal class RemoteConfigCacheFactory(
    private val storageCache: Provider<StorageCache>,
    private val metadata: Provider<RemoteConfigStorage>,
    private val environmentInfo: Provider<*>,
    private val serviceDiscovery: Provider<HostnameSelector>,
) : Factory<RemoteConfigCache> {
    /**
     * The environment info lambda both defers and casts, so the cast from Provider<*> happens on
     * the lazy's first use rather than here. Storage cache and metadata storage are resolved now,
     * and service discovery stays lazy.
     */
    override fun get() = RemoteConfigCache(
        storageCache.get(), metadata.get(), DoubleCheck.lazy(Provider<EnvironmentInfo> { environmentInfo.get() as EnvironmentInfo }),
        DoubleCheck.lazy(serviceDiscovery)
    )
}

internal class ConfigImplFactory(
    private val repository: Provider<RemoteConfigRepository>,
    private val scope: Provider<CoroutineScope>,
) : Factory<Config> {
    /**
     * Wraps the remote config repository in ConfigImpl with the given scope. Every get builds a
     * new ConfigImpl, so sharing depends on how the caller wraps this factory.
     */
    override fun get(): Config = ConfigImpl(repository.get(), scope.get())
}

internal class ExternalNetworkingServiceFactory(
    private val restApi: Provider<NetworkApi>,
    private val commonQueryParams: Provider<CommonQueryParamsProvider>,
    private val dispatcher: Provider<CoroutineDispatcher>,
) : Factory<NetworkingClient> {
    /**
     * The REST API and the common query params are read lazily on first use, so building the
     * service does not build them. The dispatcher is resolved now.
     */
    override fun get(): NetworkingClient =
        ExternalNetworkingServiceImpl(DoubleCheck.lazy(restApi), DoubleCheck.lazy(commonQueryParams), dispatcher.get())
}

internal class DeviceTimeRepositoryFactory(
    private val preferences: Provider<SharedPreferences>,
    private val storageDispatcher: Provider<CoroutineDispatcher>,
) : Factory<DeviceTimeRepository> {
    /**
     * The dispatcher is the first argument and the preferences are deferred with DoubleCheck.lazy,
     * the opposite of the field order here.
     */
    override fun get(): DeviceTimeRepository = DeviceTimeRepositoryImpl(storageDispatcher.get(), DoubleCheck.lazy(preferences))
}

internal class DeviceTimeImplFactory(
    private val repository: Provider<DeviceTimeRepository>,
    private val analytics: Provider<out BaseAnalytics>,
    private val config: Provider<Config>,
    private val singleScope: Provider<CoroutineScope>,
    private val singleDispatcher: Provider<CoroutineDispatcher>,
    private val context: Provider<Context>,
) : Factory<DeviceTimeObserver> {
    /**
     * All six dependencies are resolved at get time and passed in declaration order. The single
     * scope and dispatcher are the ones the caller supplies for this observer.
     */
    override fun get(): DeviceTimeObserver = DeviceTimeImpl(
        repository.get(), analytics.get(), config.get(), singleScope.get(), singleDispatcher.get(), context.get()
    )
}

internal class VolumeChangeListenerFactory(
    private val context: Provider<Context>,
    private val dispatcher: Provider<CoroutineDispatcher>,
    private val scope: Provider<CoroutineScope>,
) : Factory<VolumeChangeListener> {
    /**
     * The context and dispatcher are resolved, but the scope is passed as the Provider itself, so
     * the listener reads the scope when it needs it.
     */
    override fun get() = VolumeChangeListener(context.get(), dispatcher.get(), scope)
}

internal class ActivityTrackerFactory(private val counter: Provider<ActivityCounter>) : Factory<ActivityTracker> {
    /**
     * Resolves the activity counter and builds a new ActivityTracker over it on each get.
     */
    override fun get() = ActivityTracker(counter.get())
}

internal class NetworkComponentFactory(
    private val signatureProvider: Provider<SignatureProvider>,
    private val serviceDiscovery: Provider<HostnameSelector>,
    private val commonQueryParams: Provider<CommonQueryParamsProvider>,
    private val webQueryParams: Provider<QueryParamsSource>,
    private val connectivityObserver: Provider<ConnectivityObserver>,
    private val networkingClient: Provider<NetworkingClient>,
) : Factory<NetworkComponent> {
    /**
     * serviceDiscovery is declared as a HostnameSelector provider but its value is cast to
     * BaseUrlProvider. The object it yields must implement both, otherwise this get throws
     * ClassCastException.
     */
    override fun get(): NetworkComponent = NetworkComponentImpl(
        signatureProvider.get(), serviceDiscovery.get() as BaseUrlProvider, commonQueryParams.get(),
        webQueryParams.get(), connectivityObserver.get(), networkingClient.get()
    )
}

internal class InstalledAppsProviderImplFactory(
    private val context: Provider<Context>,
    private val compliance: Provider<Compliance>,
    private val defaultDispatcher: Provider<CoroutineDispatcher>,
    private val mainDispatcher: Provider<CoroutineDispatcher>,
) : Factory<InstalledAppsProvider> {
    /**
     * The default and main dispatchers have the same type and are told apart only by position:
     * default first, then main. The compiler cannot catch the two providers being swapped at the
     * call site.
     */
    override fun get(): InstalledAppsProvider =
        InstalledAppsProviderImpl(context.get(), compliance.get(), defaultDispatcher.get(), mainDispatcher.get())
}

/** The manager's id source is the one implementation that app.module.ContextServiceLoaderFactory loads. */
internal class AdvertisingIdManagerFactory(
    private val context: Provider<Context>,
    private val mainDispatcher: Provider<CoroutineDispatcher>,
    private val defaultScope: Provider<CoroutineScope>,
) : Factory<AdvertisingIdManager> {
    /**
     * The context provider is cast to Factory, so it must be a Factory instance.
     * DoubleCheck.provider then caches the loaded id source, but the wrapper is created inside
     * get, so each manager built here gets its own cache.
     */
    override fun get() = AdvertisingIdManager(
        context.get(), mainDispatcher.get(), defaultScope.get(),
        DoubleCheck.provider(ContextServiceLoaderFactory(context as Factory<*>)) as Provider<AdvertisingIdProvider>
    )
}

internal class EnvironmentInfoImplFactory(
    private val applicationState: Provider<LifecycleHolder>,
    private val context: Provider<Context>,
    private val uidRetriever: Provider<UidRetriever>,
    private val advertisingIdManager: Provider<*>,
    private val preferences: Provider<SharedPreferences>,
    private val deviceInfo: Provider<DeviceInfoProvider>,
    private val storageDispatcher: Provider<CoroutineDispatcher>,
) : Factory<EnvironmentInfo> {
    /**
     * advertisingIdManager is Provider<*> and is cast to AdvertisingIdManager on each get. The
     * preferences are deferred through DoubleCheck.lazy, and the other five dependencies are
     * resolved now.
     */
    override fun get(): EnvironmentInfo = EnvironmentInfoImpl(
        applicationState.get(), context.get(), uidRetriever.get(), advertisingIdManager.get() as AdvertisingIdManager,
        DoubleCheck.lazy(preferences), deviceInfo.get(), storageDispatcher.get()
    )
}

internal class ComplianceParamsSourceFactory(
    private val compliance: Provider<Compliance>,
    private val environmentInfo: Provider<EnvironmentInfo>,
) : Factory<QueryParamsSource> {
    /**
     * Unlike the other factories, this one receives a typed EnvironmentInfo provider, so no cast
     * is needed before building the compliance query params source.
     */
    override fun get(): QueryParamsSource = ComplianceParamsSource(compliance.get(), environmentInfo.get())
}

internal class FelisHttpClientImplFactory(
    private val jsonParser: Provider<JsonSerializer>,
    private val storageCache: Provider<StorageCache>,
    private val applicationState: Provider<LifecycleHolder>,
    private val connectivityObserver: Provider<ConnectivityObserver>,
    private val commonQueryParams: Provider<CommonQueryParamsProvider>,
    private val networkDispatcher: Provider<CoroutineDispatcher>,
) : Factory<FelisHttpClient> {
    /**
     * A new InMemoryCache is created on every get, so each client has its own memory cache, while
     * the storage cache comes from the shared provider. The serializer, lifecycle holder,
     * observer, query params and dispatcher are all resolved now.
     */
    override fun get(): FelisHttpClient = FelisHttpClientImpl(
        jsonParser.get(), InMemoryCache(), storageCache.get(), applicationState.get(), connectivityObserver.get(),
        commonQueryParams.get(), networkDispatcher.get()
    )
}
