package app.component2

import adloader.AdCacheFactory
import adloader.AdLoader
import adloader.AdLoaderFactory
import adloader.AdRequestFactory
import admanager.AdManager
import admanager.AdManagerFactory
import analytics3.Analytics
import analytics.AnalyticsMigrationFactory
import analytics.EventTracker
import analytics.EventTrackerFactory
import analytics.PreferencesRepositoryFactory
import android.app.Application
import android.content.Context
import appinfo.AppInfo
import appinfo.AppInfoFactory
import banner.Banner
import banner.BannerFactory
import cache.CachePolicy
import cache.CachePolicyFactory
import cache.DiskCacheFactory
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.config.RemoteConfigRepository
import com.ixtenix.felis.core.info.systemfeature.SystemFeature
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.NetworkRepository
import com.ixtenix.felis.core.networking.cache.StorageCache
import com.ixtenix.felis.core.networking.client.FelisHttpClient
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.core.session.SessionSettings
import config.CacheKeyFactory
import config.ConfigFactory
import config.ConfigStorageFactory
import config.EventDispatcherStoreFactory
import config.FileStorageFactory
import config.RemoteConfigRepositoryFactory
import config.RemoteConfigSourceFactory
import config.SessionStorageFactory
import connectivity.ConnectivityObserverFactory
import dagger.internal.DelegateFactory
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import dagger.internal.Provider
import dagger.internal.SetFactory
import environment.EnvironmentFactory
import environment.EnvironmentHelperFactory
import app.device.EnvironmentInfo
import app.module.EnvironmentInfoFactory
import environment.EnvironmentInfoInternal
import environment.EnvironmentMigrationFactory
import environment.FeatureSupportFactory
import events.EventStoreFactory
import events.EventsMigrationFactory
import events.LazyEvents
import events.LazyEventsFactory
import files.FileDownloader
import files.FileDownloaderFactory
import files.FileRepository
import files.FilesMigrationFactory
import http.RestClient
import http.RestModule
import httpclient.FelisHttpClientFactory
import ip.IpSource
import ip.IpSourceFactory
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import lifecycle.AppLifecycle
import lifecycle.AppLifecycleFactory
import lifecycle.AppLifecycleListener
import locale.LocaleProvider
import locale.LocaleProviderFactory
import locale.LocaleResolverFactory
import locale.LocaleStoreFactory
import localstorage.LocalStorageFactory
import messaging.FileUploader
import messaging.FileUploaderFactory
import messaging.Messaging
import messaging.MessagingFactory
import migration.Migration
import module.AnalyticsBindingFactory
import module.AppLifecycleListenersFactory
import module.AppSettingsFactory
import module.ApplicationDispatcherFactory
import module.BackgroundDispatcherFactory
import module.BackgroundExecutorFactory
import module.CacheDirFactory
import module.ClockFactory
import module.ComplianceFactory
import factory.session.DataStoreFactory
import module.DefaultDispatcherFactory
import module.DeviceTimeFactory
import module.HardwareInfoFactory
import module.IoDispatcherFactory
import module.JsonParserFactory
import module.MainDispatcherFactory
import module.NetworkApiFactory
import module.NetworkRequestsFactory
import module.NetworkStateFactory
import module.RemoteConfigUpdaterFactory
import module.ResourceLoaderFactory
import module.RestAdapterFactory
import module.RestClientFactory
import module.ScreenTrackerFactory
import module.ServiceListFactory
import module.SessionHolderFactory
import module.SessionIdProviderFactory
import module.SessionProviderFactory
import module.SingleDispatcherFactory
import module.StartupHooksFactory
import module.StorageCacheFactory
import module.SystemFeaturesFactory
import network.CommonQueryParamsProviderFactory
import networking2.NetworkApi
import network.NetworkRepositoryFactory
import network.NetworkStatus
import network.NetworkStatusFactory
import pi.e0_2
import prefs.Preferences
import prefs.PreferencesFactory
import resources.ResourceLoader
import session.SessionFactory
import session.SessionMigrationFactory
import session.SessionProvider
import session.SessionRepositoryFactory
import session.SessionSettingsFactory
import startup.StartupHooks
import subscription.AnalyticsPersistence
import subscription.AnalyticsPersistenceFactory
import subscription.Subscription
import subscription.SubscriptionFactory
import tk.b0_2
import tracking.AnalyticsSender
import tracking.AnalyticsSenderFactory
import dagger.internal.Preconditions

/**
 * Constructing this only wires providers. Apart from context and application, no bound object
 * exists until its first get(), so the cost of building a service falls on its first caller.
 */
class AppComponentImpl(
    restModule: RestModule,
    val context: Context,
    val application: Application,
) : AppComponent() {

    val ioDispatcher: Provider<CoroutineDispatcher>
    val defaultDispatcher: Provider<CoroutineDispatcher>
    val mainDispatcher: Provider<CoroutineDispatcher>
    val backgroundDispatcher: Provider<CoroutineDispatcher>
    val applicationDispatcher: Provider<CoroutineDispatcher>
    val singleDispatcher: Provider<CoroutineDispatcher>
    val jsonParser: Provider<e0_2>
    val preferences: Provider<Preferences>
    /**
     * Fields typed as a bare factory are unscoped: every get() builds a new object. Providers
     * wrapped in DoubleCheck keep one instance for the life of this component.
     */
    val preferencesRepository: PreferencesRepositoryFactory
    val dataStore: DataStoreFactory
    val contextProvider: Provider<Context>
    val appInfo: Provider<AppInfo>
    val compliance: Provider<Compliance>
    val environmentFactory: EnvironmentFactory
    val localeProvider: Provider<LocaleProvider>
    val analytics: DelegateFactory<Analytics>
    val networkRequests: NetworkRequestsFactory
    val sessionProvider: DelegateFactory<SessionProvider>
    val sessionIdProvider: SessionIdProviderFactory
    val adManager: Provider<AdManager>
    val environmentHelper: EnvironmentHelperFactory
    val systemFeatures: Provider<List<SystemFeature>>
    val environmentInfoInternal: Provider<EnvironmentInfoInternal>
    val sessionHolder: SessionHolderFactory
    val analyticsMigration: Provider<Migration>
    val filesMigration: FilesMigrationFactory
    val appLifecycle: Provider<AppLifecycle>
    val eventTracker: Provider<EventTracker>
    val analyticsSenderFactory: AnalyticsSenderFactory
    val analyticsSender: Provider<AnalyticsSender>
    val screenTracker: ScreenTrackerFactory
    val config: DelegateFactory<Config>
    val ipSourceFactory: IpSourceFactory
    val ipSource: Provider<IpSource>
    val networkState: NetworkStateFactory
    val connectivityObserverFactory: ConnectivityObserverFactory
    val connectivityObserver: Provider<ConnectivityObserver>
    val commonQueryParamsFactory: CommonQueryParamsProviderFactory
    val commonQueryParams: Provider<CommonQueryParamsProvider>
    val serviceList: ServiceListFactory
    val restClient: Provider<RestClient>
    val restAdapter: Provider<b0_2>
    val appSettings: AppSettingsFactory
    val sessionStorage: SessionStorageFactory
    val lazyEvents: DelegateFactory<LazyEvents>
    val cacheKeyFactory: CacheKeyFactory
    val configStorage: ConfigStorageFactory
    val eventDispatcherStore: EventDispatcherStoreFactory
    val fileStorage: FileStorageFactory
    val cacheDir: Provider<File>
    val diskCache: DiskCacheFactory
    val clock: ClockFactory
    val storageCache: Provider<StorageCache>
    val remoteConfigSource: RemoteConfigSourceFactory
    val remoteConfigSync: RemoteConfigRepositoryFactory
    val remoteConfigRepository: Provider<RemoteConfigRepository>
    val remoteConfigUpdater: RemoteConfigUpdaterFactory
    val configFactory: ConfigFactory
    val eventStore: EventStoreFactory
    val lazyEventsFactory: LazyEventsFactory
    val cachePolicy: Provider<CachePolicy>
    val felisHttpClientFactory: FelisHttpClientFactory
    val felisHttpClient: Provider<FelisHttpClient>
    val networkApi: Provider<NetworkApi>
    val networkRepository: Provider<NetworkRepository>
    val sessionSettings: Provider<SessionSettings>
    val sessionRepository: SessionRepositoryFactory
    val sessionFactory: SessionFactory
    val session: Provider<Session>
    val deviceTime: DeviceTimeFactory
    val adRequestFactory: AdRequestFactory
    val adCacheFactory: AdCacheFactory
    val adLoaderFactory: AdLoaderFactory
    val adLoader: Provider<AdLoader>
    val networkStatusFactory: NetworkStatusFactory
    val networkStatus: Provider<NetworkStatus>
    val bannerFactory: BannerFactory
    val banner: Provider<Banner>
    val localStorageFactory: LocalStorageFactory
    val subscriptionFactory: SubscriptionFactory
    val subscription: Provider<Subscription>
    val startupHooks: Provider<StartupHooks>
    val appLifecycleListeners: Provider<List<AppLifecycleListener>>
    val backgroundExecutor: BackgroundExecutorFactory
    val fileUploader: Provider<FileUploader>
    val messaging: Provider<Messaging>
    val analyticsPersistence: Provider<AnalyticsPersistence>
    val resourceLoader: Provider<ResourceLoader>
    val fileDownloader: Provider<FileDownloader>

    init {
        // DoubleCheck memoizes under a lock, so concurrent first calls still yield a single
        // dispatcher.
        ioDispatcher = DoubleCheck.provider(IoDispatcherFactory.InstanceHolder.INSTANCE)
        defaultDispatcher = DoubleCheck.provider(DefaultDispatcherFactory.InstanceHolder.INSTANCE)
        mainDispatcher = DoubleCheck.provider(MainDispatcherFactory.InstanceHolder.INSTANCE)
        backgroundDispatcher = DoubleCheck.provider(BackgroundDispatcherFactory.InstanceHolder.INSTANCE)
        applicationDispatcher = DoubleCheck.provider(ApplicationDispatcherFactory.InstanceHolder.INSTANCE)
        singleDispatcher = DoubleCheck.provider(SingleDispatcherFactory.InstanceHolder.INSTANCE)
        jsonParser = DoubleCheck.provider(JsonParserFactory.InstanceHolder.INSTANCE)
        // Order in init follows dependencies: each factory receives providers assigned above it,
        // and the compiler rejects reading a val before it is assigned. Cycles go through
        // DelegateFactory instead.
        preferences = DoubleCheck.provider(PreferencesFactory(jsonParser))
        preferencesRepository = PreferencesRepositoryFactory(preferences)
        dataStore = DataStoreFactory(singleDispatcher)
        // InstanceFactory returns this same object on every get() and rejects a null instance.
        contextProvider = InstanceFactory.create(context)
        val applicationProvider = InstanceFactory.create(application)
        appInfo = DoubleCheck.provider(AppInfoFactory(applicationProvider))
        compliance = DoubleCheck.provider(ComplianceFactory(contextProvider))
        environmentFactory = EnvironmentFactory(contextProvider, compliance, applicationDispatcher, defaultDispatcher)
        localeProvider = DoubleCheck.provider(LocaleProviderFactory.InstanceHolder.INSTANCE)
        // Delegates break dependency cycles; their targets are set further down
        analytics = DelegateFactory()
        // analytics has no target yet. Its cycle is analytics → eventTracker → appLifecycle →
        // sessionProvider → sessionHolder → environmentInfoInternal → adManager → networkRequests
        // → analytics. Calling get() on anything in that chain before the delegate is set throws.
        networkRequests = NetworkRequestsFactory(
            appInfo,
            contextProvider,
            environmentFactory,
            localeProvider,
            analytics,
            applicationDispatcher,
            defaultDispatcher,
            ioDispatcher
        )
        // environmentInfoInternal needs sessionProvider, while the real session provider needs
        // sessionHolder, which needs environmentInfoInternal. The target is assigned after the
        // migrations set is built.
        sessionProvider = DelegateFactory()
        val localeStore = LocaleStoreFactory(sessionProvider)
        val localeResolver = LocaleResolverFactory(analytics, contextProvider, ioDispatcher)
        sessionIdProvider = SessionIdProviderFactory(applicationDispatcher)
        adManager = DoubleCheck.provider(
            AdManagerFactory(networkRequests, localeStore, localeResolver, analytics, sessionIdProvider, defaultDispatcher)
        )
        val hardwareInfo = HardwareInfoFactory(contextProvider)
        environmentHelper = EnvironmentHelperFactory(contextProvider, defaultDispatcher, sessionIdProvider, hardwareInfo)
        systemFeatures = DoubleCheck.provider(SystemFeaturesFactory(contextProvider))
        val featureSupport = FeatureSupportFactory(contextProvider, systemFeatures)
        environmentInfoInternal = DoubleCheck.provider(
            EnvironmentInfoFactory(
                appInfo,
                contextProvider,
                adManager,
                environmentHelper,
                sessionProvider,
                featureSupport,
                ioDispatcher
            )
        )
        sessionHolder = SessionHolderFactory(environmentInfoInternal)
        analyticsMigration = DoubleCheck.provider(AnalyticsMigrationFactory.InstanceHolder.INSTANCE)
        filesMigration = FilesMigrationFactory(preferences)
        // Arguments are the expected counts: 5 individual providers, matching the adds below, and
        // 0 collection providers. Each get() calls every provider into a new set, so the unscoped
        // filesMigration and the InstanceHolder entries are re-asked each time.
        val migrations = SetFactory.builder<Migration>(5, 0)
            .addProvider(analyticsMigration)
            .addProvider(EventsMigrationFactory.InstanceHolder.INSTANCE)
            .addProvider(EnvironmentMigrationFactory.InstanceHolder.INSTANCE)
            .addProvider(filesMigration)
            .addProvider(SessionMigrationFactory.InstanceHolder.INSTANCE)
            .build()
        // Must run before anything calls sessionProvider.get(). DelegateFactory throws both when
        // read while unset and when a second delegate is assigned.
        DelegateFactory.setDelegate(
            sessionProvider,
            DoubleCheck.provider(SessionProviderFactory(contextProvider, sessionHolder, migrations))
        )
        appLifecycle = DoubleCheck.provider(AppLifecycleFactory(sessionProvider))
        eventTracker = DoubleCheck.provider(EventTrackerFactory(preferencesRepository, dataStore, appLifecycle))
        // Closes the analytics cycle, so analytics.get() now resolves through eventTracker to one
        // memoized instance.
        DelegateFactory.setDelegate(analytics, DoubleCheck.provider(AnalyticsBindingFactory(eventTracker)))
        analyticsSenderFactory = AnalyticsSenderFactory(sessionProvider, contextProvider, appInfo)
        analyticsSender = DoubleCheck.provider(analyticsSenderFactory)
        screenTracker = ScreenTrackerFactory(analyticsSender)
        // Cycle: config → configFactory → remoteConfigRepository → eventDispatcherStore →
        // configStorage → config. commonQueryParams, reached through restClient and appSettings,
        // also takes config. The target is set once remoteConfigRepository exists.
        config = DelegateFactory()
        ipSourceFactory = IpSourceFactory(contextProvider)
        ipSource = DoubleCheck.provider(ipSourceFactory)
        networkState = NetworkStateFactory(defaultDispatcher)
        connectivityObserverFactory = ConnectivityObserverFactory(contextProvider, appInfo, networkState, applicationDispatcher)
        connectivityObserver = DoubleCheck.provider(connectivityObserverFactory)
        commonQueryParamsFactory = CommonQueryParamsProviderFactory(
            contextProvider,
            config,
            compliance,
            sessionHolder,
            ipSource,
            connectivityObserver
        )
        commonQueryParams = DoubleCheck.provider(commonQueryParamsFactory)
        serviceList = ServiceListFactory(contextProvider)
        restClient = DoubleCheck.provider(
            RestClientFactory(backgroundDispatcher, sessionHolder, screenTracker, commonQueryParams, serviceList)
        )
        restAdapter = DoubleCheck.provider(RestAdapterFactory(restClient, jsonParser))
        appSettings = AppSettingsFactory(restAdapter)
        sessionStorage = SessionStorageFactory(compliance, sessionHolder, commonQueryParams, applicationDispatcher)
        // configStorage needs lazyEvents, and lazyEvents needs config, whose chain reaches
        // configStorage. The target is set after config's.
        lazyEvents = DelegateFactory()
        cacheKeyFactory = CacheKeyFactory(environmentFactory, applicationDispatcher)
        configStorage = ConfigStorageFactory(
            contextProvider,
            sessionHolder,
            config,
            lazyEvents,
            cacheKeyFactory,
            analytics,
            compliance,
            applicationDispatcher
        )
        eventDispatcherStore = EventDispatcherStoreFactory(
            appSettings,
            analyticsSender,
            connectivityObserver,
            sessionStorage,
            configStorage,
            analytics,
            sessionHolder,
            backgroundDispatcher
        )
        fileStorage = FileStorageFactory(contextProvider, preferences)
        cacheDir = DoubleCheck.provider(CacheDirFactory(sessionHolder))
        diskCache = DiskCacheFactory(cacheDir, ioDispatcher)
        clock = ClockFactory(ioDispatcher)
        storageCache = DoubleCheck.provider(StorageCacheFactory(cacheDir, diskCache, clock))
        remoteConfigSource = RemoteConfigSourceFactory(storageCache, fileStorage, sessionHolder, analyticsSender)
        remoteConfigSync = RemoteConfigRepositoryFactory(
            appInfo,
            eventDispatcherStore,
            fileStorage,
            preferences,
            connectivityObserver,
            remoteConfigSource,
            adManager,
            sessionHolder,
            analyticsSender,
            analytics,
            sessionIdProvider,
            defaultDispatcher,
            applicationDispatcher
        )
        remoteConfigRepository = DoubleCheck.provider(remoteConfigSync)
        remoteConfigUpdater = RemoteConfigUpdaterFactory(mainDispatcher)
        configFactory = ConfigFactory(remoteConfigRepository, remoteConfigUpdater)
        // From here config.get() resolves. Any earlier read in init would throw.
        DelegateFactory.setDelegate(config, DoubleCheck.provider(configFactory))
        eventStore = EventStoreFactory(sessionProvider, ioDispatcher)
        lazyEventsFactory = LazyEventsFactory(analytics, config, eventStore)
        // Last delegate assignment. Once init returns, no get() on this component can reach an
        // unset delegate.
        DelegateFactory.setDelegate(lazyEvents, DoubleCheck.provider(lazyEventsFactory))
        cachePolicy = DoubleCheck.provider(CachePolicyFactory.InstanceHolder.INSTANCE)
        felisHttpClientFactory = FelisHttpClientFactory(
            preferences,
            cachePolicy,
            storageCache,
            appInfo,
            connectivityObserver,
            commonQueryParams,
            backgroundDispatcher
        )
        felisHttpClient = DoubleCheck.provider(felisHttpClientFactory)
        networkApi = DoubleCheck.provider(NetworkApiFactory(restAdapter))
        networkRepository = DoubleCheck.provider(NetworkRepositoryFactory(networkApi, commonQueryParams, applicationDispatcher))
        sessionSettings = DoubleCheck.provider(SessionSettingsFactory.InstanceHolder.INSTANCE)
        sessionRepository = SessionRepositoryFactory(sessionProvider, sessionSettings)
        sessionFactory = SessionFactory(
            sessionProvider,
            sessionRepository,
            sessionIdProvider,
            preferences,
            analytics,
            environmentInfoInternal
        )
        // Scoped, so the adLoader built below and every session() caller share this one Session.
        session = DoubleCheck.provider(sessionFactory)
        deviceTime = DeviceTimeFactory(restAdapter)
        adRequestFactory = AdRequestFactory(
            deviceTime,
            config,
            compliance,
            commonQueryParams,
            sessionHolder,
            felisHttpClient
        )
        adCacheFactory = AdCacheFactory(sessionProvider, ioDispatcher)
        adLoaderFactory = AdLoaderFactory(
            session,
            adManager,
            adRequestFactory,
            adCacheFactory,
            sessionIdProvider
        )
        // adRequestFactory and adCacheFactory are unscoped, but adLoader is memoized, so it holds
        // the single pair created on its first get().
        adLoader = DoubleCheck.provider(adLoaderFactory)
        networkStatusFactory = NetworkStatusFactory(compliance, sessionHolder)
        networkStatus = DoubleCheck.provider(networkStatusFactory)
        bannerFactory = BannerFactory(
            ipSource,
            screenTracker,
            commonQueryParams,
            networkStatus,
            connectivityObserver,
            networkRepository
        )
        banner = DoubleCheck.provider(bannerFactory)
        localStorageFactory = LocalStorageFactory(contextProvider, applicationDispatcher, sessionIdProvider)
        subscriptionFactory = SubscriptionFactory(analytics, config, sessionHolder, preferences, sessionIdProvider)
        subscription = DoubleCheck.provider(subscriptionFactory)
        startupHooks = DoubleCheck.provider(StartupHooksFactory(contextProvider))
        appLifecycleListeners = DoubleCheck.provider(AppLifecycleListenersFactory(contextProvider))
        backgroundExecutor = BackgroundExecutorFactory(backgroundDispatcher)
        fileUploader = DoubleCheck.provider(FileUploaderFactory(sessionProvider, ioDispatcher))
        messaging = DoubleCheck.provider(
            MessagingFactory(fileUploader, analytics, config, dataStore, singleDispatcher, contextProvider)
        )
        analyticsPersistence = DoubleCheck.provider(AnalyticsPersistenceFactory(sessionHolder, sessionIdProvider))
        resourceLoader = DoubleCheck.provider(ResourceLoaderFactory(restModule, contextProvider))
        fileDownloader = DoubleCheck.provider(FileDownloaderFactory(analytics, contextProvider, appInfo))
    }

    /**
     * The delegate forwards to a memoized binding, so repeated calls return the same Analytics.
     */
    override fun analytics(): Analytics = analytics.get()

    override fun config(): Config = config.get()

    /**
     * Each call builds a new scope with its own SupervisorJob over the shared dispatcher.
     * Cancelling one returned scope leaves the others running, and a failed child does not cancel
     * its siblings. Keep the result if one scope is meant to be shared.
     */
    override fun applicationScope(): CoroutineScope {
        val dispatcher = applicationDispatcher.get()
        return CoroutineScope(dispatcher + SupervisorJob())
    }

    override fun applicationDispatcher(): CoroutineDispatcher = applicationDispatcher.get()

    /**
     * Returns the single EnvironmentInfoInternal. It is passed to ei.e0_2.i on every call, not
     * only the first.
     */
    override fun environmentInfo(): EnvironmentInfo {
        val info = environmentInfoInternal.get()
        Preconditions.checkNotNullFromProvides(info)
        return info
    }

    override fun preferences(): Preferences = preferences.get()

    /**
     * Same rules as applicationScope, on the default dispatcher: every call yields an independent
     * scope and job.
     */
    override fun defaultScope(): CoroutineScope {
        val dispatcher = defaultDispatcher.get()
        return CoroutineScope(dispatcher + SupervisorJob())
    }

    override fun defaultDispatcher(): CoroutineDispatcher = defaultDispatcher.get()

    /**
     * Unscoped: each call creates a new FileRepository. The session provider is wrapped lazily, so
     * it is read at most once and only on first use. The IO dispatcher and preferences are
     * resolved right away.
     */
    override fun fileRepository(): FileRepository =
        FileRepository(DoubleCheck.lazy(sessionProvider), ioDispatcher.get(), preferences.get())

    override fun session(): Session = session.get()
}
