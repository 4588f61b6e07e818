/*
 * Wires the compliance SDK's services from the host's core component, listeners and networking
 * client. Properties are initialized top to bottom and later ones capture earlier provider fields,
 * so a provider must be declared before any property that uses it, or that property captures null.
 * Only the provider objects are built at construction; the DoubleCheck-wrapped ones create their
 * object on first get and hand the same one back afterwards. The three updater providers build a
 * new updater on each get, but those updaters share the cached sinks, storage, networking and the
 * one lazy preference collector controller.
 */
package app.di

import advertising2.AdvertisingIdInfoManager
import advertising2.AdvertisingIdRetrieverFactory
import ads.settings.ConsentListener
import analytics2.EventSink
import analytics2.EventSinkProvider
import android.content.Context
import app.compliance.callbacks.SettingsValue
import app.compliance.evaluation.EvaluatorFactory
import app.compliance.persistence.JsonParser
import app.compliance.persistence.PersistenceDataController
import app.compliance.persistence.PersistenceDataControllerImpl
import app.compliance2.ComplianceRendererController
import app.compliance2.ComplianceWebViewManager
import app.compliance2.ComplianceWebViewManagerImpl
import app.compliance4.ComplianceSubjectDataProvider
import app.component2.AppComponent
import app.preference.ComplianceCallback
import app.preference.PreferenceCollectorController
import app.preference.PreferenceCollectorListener
import app.state.PreferenceStateListener
import app.updater.ComplianceStateUpdater
import app.updater.ComplianceWebAppUpdater
import app.updater.GlobalVendorListUpdater
import app.updater.VendorListUpdater
import com.a11.compliance.api.service.networking.NetworkingService
import com.a11.compliance.api.data.SubjectDataStore
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.a11.compliance.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.networking.NetworkingClient
import compliance.factory.ComplianceEvaluatorFactory
import compliance.factory.EvaluatorProvider
import compliance.storage.ComplianceStorage
import compliance2.ComplianceDataSourceImpl
import dagger.internal.DoubleCheck
import dagger.internal.Factory
import dagger.internal.InstanceFactory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import networking.ExternalNetworkingAdapter

/**
 * The compliance SDK's object graph, built once per process by init. Shared objects are held
 * once (DoubleCheck); the renderer controller is new on every read, since cleanUp ends its
 * registrations for good. The compliance backends are reached through the host's networking client.
 */
internal class ComplianceAppComponent(
    context: Context,
    val coreComponent: AppComponent,
    preferenceCollectorListener: PreferenceCollectorListener,
    val complianceImpl: ComplianceCallback,
    val updateStateListener: PreferenceStateListener,
    val settingsRepository: SettingsValue,
    listener: ConsentListener?,
    networkingClient: Provider<NetworkingClient>
) {
    /**
     * Hands out the application context the SDK was started with.
     */
    class ContextProvider(private val context: Context) : Factory<Context> {
        /**
         * Returns the same context on every call, with no copying or lookup.
         */
        override fun get(): Context = context
    }

    /**
     * Only the application context is kept, so an Activity passed to the constructor is not held
     * for the life of the graph.
     */
    private val contextProvider = ContextProvider(context.applicationContext)

    /**
     * The core component's default dispatcher is read once here and wrapped as a fixed instance.
     * The core component must therefore be ready when this graph is constructed.
     */
    val defaultDispatcherProvider: Factory<CoroutineDispatcher> =
        InstanceFactory.create(coreComponent.getDefaultDispatcher())
    /**
     * The core's main dispatcher is captured once, like the default one; later changes in the core
     * are not seen here.
     */
    private val mainDispatcherProvider: Factory<CoroutineDispatcher> =
        InstanceFactory.create(coreComponent.getMainDispatcher())

    /**
     * One coroutine scope on the default dispatcher is shared by every service below that asks for
     * scopeProvider.
     */
    val scopeProvider: Provider<CoroutineScope> = DoubleCheck.provider(CoroutineScopeFactory(defaultDispatcherProvider))

    /**
     * The inner lambda builds a parser from the shared Moshi instance, and DoubleCheck runs it
     * only once, so every service gets the same parser.
     */
    val jsonParserProvider: Provider<JsonParser> =
        DoubleCheck.provider(Provider<JsonParser> { JsonParserFactory(MoshiFactory.SingletonHolder.instance).get() })

    /**
     * Preferences storage is created once and does its I/O on Dispatchers.IO, which is passed as a
     * fixed instance rather than taken from the core component.
     */
    val sharedPreferencesProvider: Provider<SharedPreferencesDataProvider> = DoubleCheck.provider(
        SharedPrefsFactory(contextProvider, jsonParserProvider, scopeProvider, InstanceFactory.create<CoroutineDispatcher>(Dispatchers.IO))
    )

    /**
     * The listener may be null, so createNullable is used; InstanceFactory.create rejects null.
     * Events are dispatched with the shared scope and the main dispatcher.
     */
    val eventSinkProvider: Provider<EventSink> = DoubleCheck.provider(
        EventSinkProvider(scopeProvider, mainDispatcherProvider, InstanceFactory.createNullable(listener))
    )

    /**
     * The ComplianceStorage is built inside this provider, so it exists once, together with the
     * single persistence controller that owns it.
     */
    val persistenceDataControllerProvider: Provider<PersistenceDataController> = DoubleCheck.provider(Provider {
        // The storage also receives the settings value directly, and the controller gets the
        // shared preferences, parser and scope, with I/O on Dispatchers.IO.
        PersistenceDataControllerImpl(
            ComplianceStorage(jsonParserProvider.get(), eventSinkProvider.get(), contextProvider.get(), settingsRepository),
            sharedPreferencesProvider.get(),
            jsonParserProvider.get(),
            scopeProvider.get(),
            Dispatchers.IO
        )
    })

    /**
     * Created once; the retriever factory is built over the settings value so the manager can read
     * it.
     */
    val advertisingIdInfoManagerProvider: Provider<AdvertisingIdInfoManager> = DoubleCheck.provider(Provider {
        // Both dispatchers are passed: main first, then default. They share a type, so only their
        // order tells them apart.
        AdvertisingIdInfoManager(
            contextProvider.get(),
            AdvertisingIdRetrieverFactory(settingsRepository),
            scopeProvider.get(),
            mainDispatcherProvider.get(),
            defaultDispatcherProvider.get()
        )
    })

    /**
     * Built once over the shared advertising id manager, persistence controller and preferences.
     * It gets its own EvaluatorFactory instance, separate from the one given to the preference
     * collector controller.
     */
    val evaluatorProvider: Provider<EvaluatorProvider> = DoubleCheck.provider(Provider {
        ComplianceEvaluatorFactory(
            settingsRepository,
            advertisingIdInfoManagerProvider.get(),
            persistenceDataControllerProvider.get(),
            sharedPreferencesProvider.get(),
            EvaluatorFactory()
        )
    })

    /**
     * Reading this provider builds the evaluator provider, persistence controller and preferences,
     * if they do not exist yet, and wraps the preferences in a data source for the subject data
     * store.
     */
    val preferencesProvider: Provider<SubjectDataStore> = DoubleCheck.provider(Provider {
        ComplianceSubjectDataProvider(
            ComplianceDataSourceImpl(sharedPreferencesProvider.get()),
            persistenceDataControllerProvider.get(),
            evaluatorProvider.get()
        )
    })

    /**
     * The connectivity observer comes from CacheManagerFactory over the context and scope, and is
     * cached here so every renderer controller shares it.
     */
    val connectivityObserverProvider: Provider<ConnectivityObserver> =
        DoubleCheck.provider(Provider { CacheManagerFactory(contextProvider, scopeProvider).get() })

    val webViewManagerProvider: Provider<ComplianceWebViewManager> = DoubleCheck.provider(Provider {
        // The files directory is deferred with DoubleCheck.lazy, so it is looked up on the
        // manager's first use rather than when the manager is built.
        ComplianceWebViewManagerImpl(mainDispatcherProvider.get(), DoubleCheck.lazy(FilesDirFactory(contextProvider)))
    })

    /**
     * Kotlin's default lazy is synchronized, so one controller is built on first read even if
     * several threads read it at once. Reading firstUpdaterProvider triggers this build.
     */
    val preferenceCollectorController: PreferenceCollectorController by lazy {
        // It gets its own EvaluatorFactory, while the sinks, storage, parser, scope and context
        // are the shared ones, along with the listener and callback given to this component.
        PreferenceCollectorController(
            sharedPreferencesProvider.get(),
            eventSinkProvider.get(),
            persistenceDataControllerProvider.get(),
            preferenceCollectorListener,
            complianceImpl,
            EvaluatorFactory(),
            jsonParserProvider.get(),
            settingsRepository,
            scopeProvider.get(),
            contextProvider.get()
        )
    }

    /**
     * The host's NetworkingClient is resolved only when the first updater needs the service, then
     * wrapped once in the adapter that all three updaters share.
     */
    private val networkingServiceProvider: Provider<NetworkingService> =
        DoubleCheck.provider(Provider<NetworkingService> { ExternalNetworkingAdapter(networkingClient.get()) })

    /** The compliance module payload (POST /rest/compliance/v1/evaluate). */
    val firstUpdaterProvider: Provider<VendorListUpdater> = Provider {
        // This is a plain Provider, so each get builds a new updater. Each one holds the same
        // lazily built preference collector controller.
        ComplianceStateUpdater(
            eventSinkProvider.get(),
            jsonParserProvider.get(),
            networkingServiceProvider.get(),
            sharedPreferencesProvider.get(),
            persistenceDataControllerProvider.get(),
            preferenceCollectorController,
            contextProvider.get()
        )
    }

    /** The TCF global vendor list: the bundled asset, then a newer list when the TCF collector names one. */
    val secondUpdaterProvider: Provider<VendorListUpdater> = Provider {
        // A new updater is built per get; its I/O runs on Dispatchers.IO, passed directly.
        GlobalVendorListUpdater(
            eventSinkProvider.get(),
            contextProvider.get(),
            networkingServiceProvider.get(),
            sharedPreferencesProvider.get(),
            persistenceDataControllerProvider.get(),
            jsonParserProvider.get(),
            Dispatchers.IO
        )
    }

    /** The preference collector web bundle, unpacked where the web view's asset loader reads it. */
    val thirdUpdaterProvider: Provider<VendorListUpdater> = Provider {
        // The files directory factory is passed itself, not a resolved directory, so the updater
        // resolves the directory when it uses it.
        ComplianceWebAppUpdater(
            contextProvider.get(),
            eventSinkProvider.get(),
            jsonParserProvider.get(),
            networkingServiceProvider.get(),
            sharedPreferencesProvider.get(),
            persistenceDataControllerProvider.get(),
            FilesDirFactory(contextProvider)
        )
    }

    /**
     * Each new controller shares the cached web view manager, connectivity observer, parser and
     * preferences, so ending one controller does not recreate those.
     */
    val rendererController: ComplianceRendererController
        get() = ComplianceRendererController(
            jsonParserProvider.get(),
            sharedPreferencesProvider.get(),
            webViewManagerProvider.get(),
            connectivityObserverProvider.get(),
            contextProvider.get()
        )
}
