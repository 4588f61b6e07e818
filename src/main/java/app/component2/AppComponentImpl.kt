/*
 * Builds the app-wide object graph from Dagger provider types and serves it through AppComponent's
 * getters. The init block creates every provider in dependency order: dispatchers and parsers
 * first, then compliance, uid, environment info, session storage and analytics, then networking,
 * remote config and session, and last the ad, banner and tracking providers. Providers passed
 * through DoubleCheck.provider build their object on the first get() and return it from then on,
 * while plain factories are passed along without memoizing. Cycles are broken with DelegateFactory
 * placeholders that factories capture before their targets exist. Init never calls get() itself,
 * so objects are only built once a caller asks, after every delegate has been set.
 */
package app.component2

import factory.session.DataStoreFactory as AdCacheFactory
import factory.session.HeartbeatTrigger as AdLoader
import factory.session.SessionFactory as AdLoaderFactory
import factory.session.QueryParamsFactory as AdRequestFactory
import uid.UidRetriever as AdManager
import app.component2.UidRetrieverFactory as AdManagerFactory
import analytics3.Analytics
import app.config5.HelperFactory as EventsMigrationFactory
import analytics3.Analytics as EventTracker
import app.component2.AnalyticsImplFactory as EventTrackerFactory
import app.component2.LegacyEventMapperFactory as PreferencesRepositoryFactory
import android.app.Application
import android.content.Context
import lifecycle.LifecycleHolder as AppInfo
import lifecycle.ProcessLifecycleHolderFactory as AppInfoFactory
import felis.component.NetworkComponent as Banner
import app.component2.NetworkComponentFactory as BannerFactory
import cache.StorageCache2 as CachePolicy
import app.component2.StorageCacheMetadataFactory as DiskCacheFactory
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.config.RemoteConfigRepository
import com.ixtenix.felis.core.info.systemfeature.SystemFeature
import com.ixtenix.felis.core.info.InstalledAppsProvider
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.NetworkingClient as NetworkRepository
import com.ixtenix.felis.core.networking.cache.StorageCache
import com.ixtenix.felis.core.networking.client.FelisHttpClient
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.core.session.ActivityCounter as SessionSettings
import app.component2.RemoteConfigInstalledAppsFactory as CacheKeyFactory
import app.component2.ConfigImplFactory as ConfigFactory
import app.component2.RemoteConfigPostBodyFactory as ConfigStorageFactory
import app.component2.RemoteConfigNetworkClientFactory as EventDispatcherStoreFactory
import app.component2.RemoteConfigStorageFactory as FileStorageFactory
import config.RemoteConfigRepositoryFactory
import app.component2.RemoteConfigCacheFactory as RemoteConfigSourceFactory
import app.component2.RemoteConfigQueryParamsFactory as SessionStorageFactory
import app.component2.ConnectivityObserverImplFactory as ConnectivityObserverFactory
import dagger.internal.DelegateFactory
import dagger.internal.Factory
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import dagger.internal.Provider
import dagger.internal.SetFactory
import app.device.EnvironmentInfo
import app.component2.DeviceInfoFactory as FeatureSupportFactory
import app.config5.CoroutineServiceFactory as EventStoreFactory
import app.config5.CountryManager as LazyEvents
import app.config5.ConfigServiceFactory as LazyEventsFactory
import okhttp3.OkHttpClient as RestClient
import app.module.AppModule as RestModule
import app.signature.SignatureProvider as IpSource
import app.component2.SignatureProviderFactory as IpSourceFactory
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import appservices.ExternalTrackerRepository as AppLifecycle
import app.component2.ExternalTrackerRepositoryFactory as AppLifecycleFactory
import analytics6.AnalyticsCallback as AppLifecycleListener
import app.uid.UidRequestActivitiesHandler as LocaleProvider
import app.component2.UidRequestActivitiesHandlerFactory as LocaleProviderFactory
import app.component2.LocalFileUidProviderFactory as LocaleResolverFactory
import app.component2.PreferencesUidProviderFactory as LocaleStoreFactory
import app.component2.VolumeChangeListenerFactory as LocalStorageFactory
import app.devicetime.DeviceTimeRepository as FileUploader
import app.component2.DeviceTimeRepositoryFactory as FileUploaderFactory
import app.devicetime.DeviceTimeObserver as Messaging
import app.component2.DeviceTimeImplFactory as MessagingFactory
import app.util.PreferenceMigration as Migration
import analytics3.AppsFlyerPrefsMigration
import app.device.PreferencesMigration
import notifications.NotificationPrefsMigration
import app.module.AnalyticsInternalProvider as AnalyticsBindingFactory
import app.module.SingleServiceProvider as AppLifecycleListenersFactory
import app.module.ServiceApiProvider as AppSettingsFactory
import app.module.DispatcherProvider as ApplicationDispatcherFactory
import app.module.NetworkExecutorFactory as BackgroundDispatcherFactory
import app.module.IoScopeFactory as BackgroundExecutorFactory
import app.module.StorageCacheDirFactory as CacheDirFactory
import app.module.StorageScopeFactory as ClockFactory
import app.module.ComplianceProvider as ComplianceFactory
import app.module.ComputeScopeFactory as DataStoreFactory
import app.component2.MainDispatcherFactory as DefaultDispatcherFactory
import app.component2.MainDispatcherFactory
import app.module.RetrofitServiceProvider as DeviceTimeFactory
import app.module.StorageExecutorFactory as IoDispatcherFactory
import app.module.MoshiProvider as JsonParserFactory
import app.module.GameApiProvider as NetworkApiFactory
import app.module.DefaultScopeFactory as NetworkStateFactory
import app.module.MainScopeFactory as RemoteConfigUpdaterFactory
import app.module.AdServiceProvider as ResourceLoaderFactory
import app.module.RetrofitProvider as RestAdapterFactory
import app.module.OkHttpClientProvider as RestClientFactory
import app.module.InternalServiceProvider as ScreenTrackerFactory
import app.module.EmptyServiceListProvider as ServiceListFactory
import app.module.EnvironmentInfoFactory as SessionHolderFactory
import app.module.CoroutineScopeProvider as SessionIdProviderFactory
import app.module.PreferencesMigrationFactory as SessionProviderFactory
import app.module.SingleExecutorFactory as SingleDispatcherFactory
import app.module.ServiceListProvider as StartupHooksFactory
import app.module.SystemFeaturesProvider as SystemFeaturesFactory
import app.component2.CommonQueryParamsProviderImplFactory as CommonQueryParamsProviderFactory
import networking2.NetworkApi
import app.config2.TalkingFriendsApi
import app.device.DeviceInfoProvider
import app.devicetime.DeviceTimeObserver
import com.ixtenix.felis.core.session.ActivityTracker
import analytics3.BaseAnalytics
import notifications.NotificationRepository
import app.component2.ActivityTrackerFactory
import app.component2.ExternalNetworkingServiceFactory as NetworkRepositoryFactory
import networking2.QueryParamsSource as NetworkStatus
import com.squareup.moshi.Moshi as e0_2
import injection.JsonSerializer as Preferences
import injection.ProviderFactory as PreferencesFactory
import app.platform.ContextProvider as ResourceLoader
import session.SessionManagerFactory as SessionFactory
import session.HelperFactory as SessionMigrationFactory
import android.content.SharedPreferences as SessionProvider
import session.SessionHandlerFactory as SessionRepositoryFactory
import session.SessionFactory as SessionSettingsFactory
import appservices.ExternalAnalyticsTracker
import app.factory.AppStateMetadataTracker as AnalyticsPersistence
import app.factory.ComponentFactory as AnalyticsPersistenceFactory
import app.factory.PerformanceTracker as Subscription
import app.factory.ConfigComponentFactory as SubscriptionFactory
import retrofit2.Retrofit as b0_2
import app.discovery.HostnameSelector as AnalyticsSender
import app.discovery.EngineFactory as AnalyticsSenderFactory
import dagger.internal.Preconditions

/**
 * restModule is read only by resourceLoader's factory. context and application are wrapped in
 * InstanceFactory, so every factory that takes them receives these same two objects.
 */
class AppComponentImpl(
    restModule: RestModule,
    @JvmField
    val context: Context,
    val application: Application,
) : AppComponent() {

    /**
     * Every field is assigned exactly once in init. A field built with DoubleCheck.provider gives
     * one shared instance per component; a field holding a plain factory is not memoized here.
     */
    val ioDispatcher: Provider<CoroutineDispatcher>
    val defaultDispatcher: Provider<CoroutineDispatcher>
    val mainDispatcher: Provider<CoroutineDispatcher>
    val backgroundDispatcher: Provider<CoroutineDispatcher>
    val applicationDispatcher: Provider<CoroutineDispatcher>
    val singleDispatcher: Provider<CoroutineDispatcher>
    val jsonParser: Provider<e0_2>
    val preferences: Provider<Preferences>
    internal val preferencesRepository: PreferencesRepositoryFactory
    internal val dataStore: DataStoreFactory
    val contextProvider: InstanceFactory<Context>
    val appInfoProvider: Provider<AppInfo>
    val complianceProvider: Provider<Compliance>
    val environmentFactory: Provider<InstalledAppsProvider>
    val localeProvider: Provider<LocaleProvider>
    /**
     * analytics, networkRequests, deferredCore, environmentInfoInternal, config,
     * countryManagerProvider, storageCache, felisHttpClient and networkStatus are DelegateFactory
     * placeholders. Factories can capture them before their targets are set.
     */
    val analytics: DelegateFactory<Analytics>
    internal val networkRequests: DelegateFactory<Array<app.uid.UidProvider>>
    @JvmField
    val deferredCore: DelegateFactory<SessionProvider>
    internal val sessionIdProvider: SessionIdProviderFactory
    val adManager: Provider<AdManager>
    /**
     * Star-projected, so this class can pass it to a factory but cannot read a typed value from
     * it.
     */
    val environmentHelper: Provider<*>
    val systemFeatures: Provider<List<SystemFeature>>
    val environmentInfoInternal: DelegateFactory<EnvironmentInfo>
    val sessionHolder: SessionHolderFactory
    val appLifecycle: Provider<AppLifecycle>
    val eventTracker: Provider<EventTracker>
    val analyticsSender: Provider<AnalyticsSender>
    internal val screenTracker: ScreenTrackerFactory
    val config: DelegateFactory<Config>
    val ipSource: Provider<IpSource>
    @JvmField
    val connectivityObserver: Provider<ConnectivityObserver>
    val commonQueryParamsProvider: Provider<CommonQueryParamsProvider>
    internal val serviceList: ServiceListFactory
    val restClientProvider: Provider<RestClient>
    val serializer: Provider<b0_2>
    val appSettings: Provider<TalkingFriendsApi>
    internal val sessionStorage: SessionStorageFactory
    val countryManagerProvider: DelegateFactory<LazyEvents>
    internal val cacheKeyFactory: CacheKeyFactory
    internal val configStorage: ConfigStorageFactory
    internal val eventDispatcherStore: EventDispatcherStoreFactory
    internal val fileStorage: FileStorageFactory
    val cacheDir: Provider<File>
    internal val diskCache: DiskCacheFactory
    val clock: ClockFactory
    val storageCache: DelegateFactory<StorageCache>
    internal val remoteConfigSource: RemoteConfigSourceFactory
    val remoteConfigSync: RemoteConfigRepositoryFactory
    val remoteConfigRepository: Provider<RemoteConfigRepository>
    val remoteConfigUpdater: RemoteConfigUpdaterFactory
    internal val configFactory: ConfigFactory
    val eventStore: EventStoreFactory
    val lazyEventsFactory: LazyEventsFactory
    val felisHttpClient: DelegateFactory<FelisHttpClient>
    val networkApi: Provider<NetworkApi>
    val networkRepository: Provider<NetworkRepository>
    val sessionSettings: Provider<SessionSettings>
    val sessionRepository: SessionRepositoryFactory
    val session: Provider<Session>
    internal val deviceTime: DeviceTimeFactory
    val adRequestFactory: AdRequestFactory
    val adCacheFactory: AdCacheFactory
    val adLoaderFactory: AdLoaderFactory
    internal val adLoaderProvider: Provider<AdLoader>
    val networkStatus: DelegateFactory<NetworkStatus>
    val bannerProvider: Provider<Banner>
    internal val audioManagerProvider: Provider<audio.volume.VolumeChangeListener>
    @JvmField
    val subscriptionProvider: Provider<Subscription>
    val startupHooks: Provider<List<ExternalAnalyticsTracker>>
    /**
     * Nullable type, so callers of appLifecycleListeners, and likewise of resourceLoader, must
     * handle a null result.
     */
    val appLifecycleListeners: Provider<AppLifecycleListener?>
    val backgroundExecutor: BackgroundExecutorFactory
    internal val deviceTimeRepository: Provider<FileUploader>
    internal val fileUploader: Provider<Messaging>
    val messagingProvider: Provider<AnalyticsPersistence>
    val resourceLoader: Provider<ResourceLoader?>
    val activityTrackerProvider: Provider<ActivityTracker>

    init {
        // Each dispatcher comes from a shared singleton factory wrapped in DoubleCheck, so this
        // component resolves each dispatcher once and hands that same object to every consumer
        // below.
        ioDispatcher = DoubleCheck.provider(IoDispatcherFactory.InstanceHolder.INSTANCE as Factory<CoroutineDispatcher>)
        defaultDispatcher = DoubleCheck.provider(DefaultDispatcherFactory.InstanceHolder.INSTANCE)
        mainDispatcher = DoubleCheck.provider(MainDispatcherFactory.InstanceHolder.INSTANCE)
        backgroundDispatcher = DoubleCheck.provider(BackgroundDispatcherFactory.InstanceHolder.INSTANCE as Factory<CoroutineDispatcher>)
        applicationDispatcher = DoubleCheck.provider(ApplicationDispatcherFactory.InstanceHolder.instance as Factory<CoroutineDispatcher>)
        singleDispatcher = DoubleCheck.provider(SingleDispatcherFactory.InstanceHolder.INSTANCE as Factory<CoroutineDispatcher>)
        jsonParser = DoubleCheck.provider(JsonParserFactory.InstanceHolder.instance)
        // Both providers are memoized, so the one parser built by jsonParser backs the single
        // serializer that the factories below share.
        preferences = DoubleCheck.provider(PreferencesFactory(jsonParser) as Factory<Preferences>)
        // Neither preferencesRepository nor dataStore is wrapped in DoubleCheck. dataStore runs on
        // singleDispatcher, the same dispatcher that getSingleThreadDispatcher returns.
        preferencesRepository = PreferencesRepositoryFactory(preferences)
        dataStore = DataStoreFactory(singleDispatcher)
        contextProvider = InstanceFactory.create(context) as InstanceFactory<Context>
        val applicationProvider = InstanceFactory.create(application) as InstanceFactory<Application>
        appInfoProvider = DoubleCheck.provider(AppInfoFactory(applicationProvider) as Factory<AppInfo>)
        complianceProvider = DoubleCheck.provider(ComplianceFactory(contextProvider))
        // The argument order is applicationDispatcher then mainDispatcher, the same order that
        // ConnectivityObserverFactory and FelisModulesProvider use further down.
        environmentFactory = DoubleCheck.provider(
            InstalledAppsProviderImplFactory(contextProvider, complianceProvider, applicationDispatcher, mainDispatcher)
        )
        localeProvider = DoubleCheck.provider(LocaleProviderFactory.InstanceHolder.INSTANCE)
        // Delegates break dependency cycles; their targets are set further down
        analytics = DelegateFactory()
        // analytics has no target yet. Its cycle is analytics → eventTracker → appLifecycle →
        // deferredCore → sessionHolder → environmentInfoInternal → adManager → networkRequests
        // → analytics. Calling get() on anything in that chain before the delegate is set throws.
        // Its target, FelisModulesProvider (the uid chain), is set at the end of init.
        networkRequests = DelegateFactory()
        // environmentInfoInternal needs deferredCore, while the real session provider needs
        // sessionHolder, which needs environmentInfoInternal. The target is assigned after the
        // migrations set is built.
        deferredCore = DelegateFactory()
        // localeStore holds the deferredCore placeholder, not a value, so building it before
        // deferredCore's target is set is fine as long as nothing calls get() yet.
        val localeStore = LocaleStoreFactory(deferredCore)
        val localeResolver = LocaleResolverFactory(analytics, contextProvider, ioDispatcher)
        // This unscoped factory is shared by adManager, sessionFactory, adLoaderFactory,
        // audioManagerProvider, subscriptionFactory and messagingProvider.
        sessionIdProvider = SessionIdProviderFactory(applicationDispatcher)
        adManager = DoubleCheck.provider(
            AdManagerFactory(networkRequests, localeStore, localeResolver, analytics, sessionIdProvider, defaultDispatcher)
        )
        // This NetworkStateFactory uses applicationDispatcher. A separate instance built later for
        // connectivityObserver uses defaultDispatcher, so the two consumers do not share one
        // network-state object.
        environmentHelper = DoubleCheck.provider(
            AdvertisingIdManagerFactory(contextProvider, mainDispatcher, NetworkStateFactory(applicationDispatcher))
        )
        systemFeatures = DoubleCheck.provider(SystemFeaturesFactory(contextProvider))
        val featureSupport = FeatureSupportFactory(contextProvider, systemFeatures)
        environmentInfoInternal = DelegateFactory()
        // The target is set right away. The placeholder exists so that sessionHolder and later
        // factories capture the DelegateFactory, which also feeds getEnvironmentInfo.
        DelegateFactory.setDelegate(environmentInfoInternal, DoubleCheck.provider(EnvironmentInfoImplFactory(
            appInfoProvider, contextProvider, adManager, environmentHelper, deferredCore, featureSupport, ioDispatcher
        )))
        sessionHolder = SessionHolderFactory(environmentInfoInternal)
        // Memoized, so the migrations set always holds the same AppsFlyerPrefsMigration object.
        val analyticsMigration = DoubleCheck.provider(Factory<Migration> { AppsFlyerPrefsMigration() })
        // Not memoized: each get() builds a new NotificationPrefsMigration, reading the shared
        // preferences serializer at that moment.
        val filesMigration = Factory<Migration> { NotificationPrefsMigration(preferences.get()) }
        // The builder is presized for five single providers and no collection providers, which
        // matches the five addProvider calls. Each get() on the result builds the set by asking
        // every provider.
        val migrations = SetFactory.builder<Migration>(5, 0)
            .addProvider(analyticsMigration)
            .addProvider(EventsMigrationFactory.SingletonHolder.INSTANCE as Factory<Migration>)
            .addProvider(Factory<Migration> { PreferencesMigration() })
            .addProvider(filesMigration)
            .addProvider(SessionMigrationFactory.Holder.INSTANCE as Factory<Migration>)
            .build()
        // Must run before anything calls deferredCore.get(). DelegateFactory throws both when
        // read while unset and when a second delegate is assigned.
        DelegateFactory.setDelegate(
            deferredCore,
            DoubleCheck.provider(SessionProviderFactory(contextProvider, sessionHolder, migrations))
        )
        // From here deferredCore has a target, so appLifecycle and eventTracker can be built. The
        // chain to analytics still reaches adManager and, through it, networkRequests.
        appLifecycle = DoubleCheck.provider(AppLifecycleFactory(deferredCore))
        eventTracker = DoubleCheck.provider(EventTrackerFactory(preferencesRepository, dataStore, appLifecycle))
        // analytics now resolves to one memoized object built from eventTracker. networkRequests,
        // which adManager needs, gets its target only in the last statement of init.
        DelegateFactory.setDelegate(analytics, DoubleCheck.provider(AnalyticsBindingFactory(eventTracker)))
        // analyticsSender is memoized and shared by screenTracker, eventDispatcherStore and
        // remoteConfigSource.
        analyticsSender = DoubleCheck.provider(AnalyticsSenderFactory(deferredCore, contextProvider, appInfoProvider) as Factory<AnalyticsSender>)
        screenTracker = ScreenTrackerFactory(analyticsSender)
        // Cycle: config → configFactory → remoteConfigRepository → eventDispatcherStore →
        // configStorage → config. commonQueryParamsProvider, reached through restClientProvider and appSettings,
        // also takes config. The target is set once remoteConfigRepository exists.
        config = DelegateFactory()
        ipSource = DoubleCheck.provider(IpSourceFactory(contextProvider))
        val networkState = NetworkStateFactory(defaultDispatcher)
        // connectivityObserver is memoized and shared by commonQueryParamsProvider,
        // eventDispatcherStore, remoteConfigSync, felisHttpClient and bannerFactory.
        connectivityObserver = DoubleCheck.provider(ConnectivityObserverFactory(contextProvider, appInfoProvider, networkState, applicationDispatcher))
        // This factory captures config while its delegate is still unset. config's target is set
        // only after remoteConfigRepository is built.
        val commonQueryParamsFactory = CommonQueryParamsProviderFactory(
            contextProvider,
            config,
            complianceProvider,
            sessionHolder,
            ipSource,
            connectivityObserver
        )
        commonQueryParamsProvider = DoubleCheck.provider(commonQueryParamsFactory)
        serviceList = ServiceListFactory(contextProvider)
        // The one OkHttp client is built from the memoized query params provider, so every request
        // it configures draws on the same CommonQueryParamsProvider.
        restClientProvider = DoubleCheck.provider(
            RestClientFactory(backgroundDispatcher, sessionHolder, screenTracker, commonQueryParamsProvider, serviceList)
        )
        // serializer wraps the single client and parser. appSettings, networkApi and deviceTime
        // each build on it.
        serializer = DoubleCheck.provider(RestAdapterFactory(restClientProvider, jsonParser))
        appSettings = AppSettingsFactory(serializer)
        // sessionStorage is unscoped and feeds only eventDispatcherStore.
        sessionStorage = SessionStorageFactory(complianceProvider, sessionHolder, commonQueryParamsProvider, applicationDispatcher)
        // configStorage needs countryManagerProvider, and countryManagerProvider needs config, whose chain reaches
        // configStorage. The target is set after config's.
        countryManagerProvider = DelegateFactory()
        cacheKeyFactory = CacheKeyFactory(environmentFactory, applicationDispatcher)
        // configStorage captures both config and countryManagerProvider before either has a
        // target. Both are set further down, config first, then countryManagerProvider.
        configStorage = ConfigStorageFactory(
            contextProvider,
            sessionHolder,
            config,
            countryManagerProvider,
            cacheKeyFactory,
            analytics,
            complianceProvider,
            applicationDispatcher
        )
        // eventDispatcherStore reaches config through configStorage. It is the first argument of
        // remoteConfigSync, which closes the config cycle.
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
        // cacheDir is memoized, so the file location resolved from sessionHolder on first get() is
        // reused by diskCache and storageCache.
        cacheDir = DoubleCheck.provider(CacheDirFactory(sessionHolder))
        diskCache = DiskCacheFactory(cacheDir, ioDispatcher)
        clock = ClockFactory(ioDispatcher)
        storageCache = DelegateFactory()
        // The delegate is set right away to a memoized cache. remoteConfigSource and
        // felisHttpClient capture the DelegateFactory.
        DelegateFactory.setDelegate(storageCache, DoubleCheck.provider(app.module.NetworkCacheFactory(cacheDir, diskCache, clock) as Factory<StorageCache>))
        remoteConfigSource = RemoteConfigSourceFactory(storageCache, fileStorage, sessionHolder, analyticsSender)
        // remoteConfigUpdater is unscoped and uses mainDispatcher. remoteConfigSync and
        // configFactory each take this same factory object.
        remoteConfigUpdater = RemoteConfigUpdaterFactory(mainDispatcher)
        // analytics is cast to Provider<BaseAnalytics>. getAdConfig relies on the same relation
        // when it returns an Analytics where BaseAnalytics is declared.
        remoteConfigSync = RemoteConfigRepositoryFactory(
            eventDispatcherStore,
            remoteConfigSource,
            preferences,
            sessionHolder,
            analytics as Provider<BaseAnalytics>,
            adManager,
            connectivityObserver,
            remoteConfigUpdater,
            applicationDispatcher
        )
        // Memoized, so config, built from it, sits on a single RemoteConfigRepository for the
        // whole component.
        remoteConfigRepository = DoubleCheck.provider(remoteConfigSync)
        configFactory = ConfigFactory(remoteConfigRepository, remoteConfigUpdater)
        // Assigning config's target closes the cycle. A second setDelegate on config would throw.
        DelegateFactory.setDelegate(config, DoubleCheck.provider(configFactory))
        eventStore = EventStoreFactory(deferredCore, ioDispatcher)
        lazyEventsFactory = LazyEventsFactory(analytics, config, eventStore)
        // countryManagerProvider's target is set after config's, because lazyEventsFactory takes
        // config.
        DelegateFactory.setDelegate(countryManagerProvider, DoubleCheck.provider(lazyEventsFactory as Factory<LazyEvents>))
        felisHttpClient = DelegateFactory()
        // felisHttpClient's delegate is set at once to a memoized client. Its storageCache and
        // commonQueryParamsProvider are the same shared providers used above.
        DelegateFactory.setDelegate(felisHttpClient, DoubleCheck.provider(FelisHttpClientImplFactory(
            preferences, storageCache, appInfoProvider, connectivityObserver, commonQueryParamsProvider, backgroundDispatcher
        )))
        networkApi = DoubleCheck.provider(NetworkApiFactory(serializer))
        // networkRepository is memoized and is used only by the banner factory below.
        networkRepository = DoubleCheck.provider(NetworkRepositoryFactory(networkApi, commonQueryParamsProvider, applicationDispatcher))
        // sessionSettings is memoized and shared by sessionRepository and activityTrackerProvider,
        // so both see one ActivityCounter.
        sessionSettings = DoubleCheck.provider(SessionSettingsFactory.Holder.INSTANCE as Factory<SessionSettings>)
        sessionRepository = SessionRepositoryFactory(deferredCore, sessionSettings)
        // sessionFactory needs environmentInfoInternal and deferredCore, whose targets are already
        // set, and analytics, whose chain still waits on networkRequests until the end of init.
        val sessionFactory = SessionFactory(
            deferredCore,
            sessionRepository,
            sessionIdProvider,
            preferences,
            analytics,
            environmentInfoInternal
        )
        // Scoped, so the adLoaderProvider built below and every session() caller share this one Session.
        session = DoubleCheck.provider(sessionFactory as Factory<Session>)
        deviceTime = DeviceTimeFactory(serializer)
        adRequestFactory = AdRequestFactory(
            deviceTime,
            config,
            complianceProvider,
            commonQueryParamsProvider,
            sessionHolder,
            felisHttpClient
        )
        // adCacheFactory runs on ioDispatcher and reads through deferredCore, like eventStore and
        // deviceTimeRepository.
        adCacheFactory = AdCacheFactory(deferredCore, ioDispatcher)
        adLoaderFactory = AdLoaderFactory(
            session,
            adManager,
            adRequestFactory,
            adCacheFactory,
            sessionIdProvider
        )
        // adRequestFactory and adCacheFactory are unscoped, but adLoaderProvider is memoized, so it holds
        // the single pair created on its first get().
        adLoaderProvider = DoubleCheck.provider(adLoaderFactory as Factory<AdLoader>)
        networkStatus = DelegateFactory()
        // The target is a plain factory, not wrapped in DoubleCheck, so networkStatus is not
        // memoized here.
        DelegateFactory.setDelegate(networkStatus, ComplianceParamsSourceFactory(complianceProvider, environmentInfoInternal))
        val bannerFactory = BannerFactory(
            ipSource,
            screenTracker,
            commonQueryParamsProvider,
            networkStatus,
            connectivityObserver,
            networkRepository
        )
        bannerProvider = DoubleCheck.provider(bannerFactory)
        // audioManagerProvider is memoized and built with contextProvider, applicationDispatcher
        // and the shared sessionIdProvider.
        audioManagerProvider = DoubleCheck.provider(LocalStorageFactory(contextProvider, applicationDispatcher, sessionIdProvider))
        val subscriptionFactory = SubscriptionFactory(analytics, config, sessionHolder, preferences, sessionIdProvider)
        subscriptionProvider = DoubleCheck.provider(subscriptionFactory as Factory<Subscription>)
        startupHooks = DoubleCheck.provider(StartupHooksFactory(contextProvider))
        appLifecycleListeners = DoubleCheck.provider(AppLifecycleListenersFactory(contextProvider))
        backgroundExecutor = BackgroundExecutorFactory(backgroundDispatcher)
        // The store provider is memoized, and fileUploader below takes this provider rather than
        // building its own.
        deviceTimeRepository = DoubleCheck.provider(FileUploaderFactory(deferredCore, ioDispatcher))
        fileUploader = DoubleCheck.provider(
            MessagingFactory(deviceTimeRepository, analytics, config, dataStore, singleDispatcher, contextProvider)
        )
        messagingProvider = DoubleCheck.provider(AnalyticsPersistenceFactory(sessionHolder, sessionIdProvider) as Factory<AnalyticsPersistence>)
        // This is the only use of the restModule constructor argument.
        resourceLoader = DoubleCheck.provider(ResourceLoaderFactory(restModule, contextProvider))
        // activityTrackerProvider is built from the sessionSettings provider that
        // sessionRepository also uses.
        activityTrackerProvider = DoubleCheck.provider(ActivityTrackerFactory(sessionSettings))
        // The uid chain: sibling apps' content providers, their UID activities, then a generated id.
        DelegateFactory.setDelegate(networkRequests, app.module.FelisModulesProvider(
            appInfoProvider, contextProvider, environmentFactory, localeProvider, analytics, applicationDispatcher, mainDispatcher, ioDispatcher
        ))
    }

    /**
     * Throws if called before analytics' delegate is set. Once set, every call returns the same
     * memoized object.
     */
    override fun getAdConfig(): BaseAnalytics = analytics.get()

    override fun getConfig(): Config = config.get()

    /**
     * Builds a new scope on each call with its own SupervisorJob. A failing child does not cancel
     * its siblings, and cancelling one returned scope leaves scopes from other calls running.
     */
    override fun getApplicationScope(): CoroutineScope {
        val dispatcher = applicationDispatcher.get()
        return CoroutineScope(dispatcher + SupervisorJob())
    }

    override fun getApplicationDispatcher(): CoroutineDispatcher = applicationDispatcher.get()

    /**
     * Preconditions.checkNotNullFromProvides throws a NullPointerException if the memoized
     * environment info is null, so this never returns null.
     */
    override fun getEnvironmentInfo(): EnvironmentInfo {
        val info = environmentInfoInternal.get()
        Preconditions.checkNotNullFromProvides(info)
        return info
    }

    override fun getPreferences(): Preferences = preferences.get()

    /**
     * Built the same way as getApplicationScope: a fresh SupervisorJob scope on
     * applicationDispatcher for each call.
     */
    override fun getDefaultScope(): CoroutineScope {
        val dispatcher = applicationDispatcher.get()
        return CoroutineScope(dispatcher + SupervisorJob())
    }

    // By the argument order of the classes it feeds, the graph's "application" dispatcher is the
    // default pool and its "default" dispatcher is the main thread.
    override fun getDefaultDispatcher(): CoroutineDispatcher = applicationDispatcher.get()

    /**
     * Each call returns a separate scope with its own SupervisorJob on the shared IO dispatcher.
     * getMainScope does the same on the main dispatcher.
     */
    override fun getIoScope(): CoroutineScope = CoroutineScope(ioDispatcher.get() + SupervisorJob())

    override fun getMainScope(): CoroutineScope = CoroutineScope(mainDispatcher.get() + SupervisorJob())

    override fun getMainDispatcher(): CoroutineDispatcher = mainDispatcher.get()

    override fun getSingleThreadDispatcher(): CoroutineDispatcher = singleDispatcher.get()

    /**
     * Returns the one memoized Session that adLoaderProvider also holds.
     */
    override fun getSession(): Session = session.get()

    // The names O7AnalyticsTracker.load reads.
    val applicationStateProvider get() = appInfoProvider
    /**
     * These return the provider objects themselves, not their values. Callers call get() when they
     * need the instance.
     */
    val queryParamsProvider get() = commonQueryParamsProvider
    val connectivityObserverProvider get() = connectivityObserver
    val dispatcherProvider get() = singleDispatcher

    /** The local-notification store, on the FelisCore preferences. */
    val notificationRepository by lazy { NotificationRepository(deferredCore, ioDispatcher.get(), preferences.get()) }

    /**
     * Returns the lazily built repository. Kotlin's default lazy is synchronized, so it reads
     * ioDispatcher and preferences once on first access, and every later call gets that same
     * object.
     */
    fun getPurchaseConfig(): NotificationRepository = notificationRepository

}
