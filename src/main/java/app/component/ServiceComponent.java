/*
 * Wires the billing object graph on top of an AppComponent. Small nested classes adapt single
 * AppComponent getters to the Provider interface. The constructor feeds them, in dependency order,
 * into factories wrapped by DoubleCheck, so each billing service is built at most once per
 * ServiceComponent and then shared. The overridden getters hand out those memoized providers,
 * while getCoreProvider assembles a new LoadProductsTask per call. Several paths cast the base
 * component to AppComponentImpl, so that concrete type is required for them.
 */
package app.component;

import android.content.SharedPreferences;

import com.ixtenix.felis.billing.core.database.BillingDatabase;
import com.ixtenix.felis.billing.core.repository.HistoryRepository;
import com.ixtenix.felis.core.config.Config;
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider;
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver;

import analytics3.BaseAnalytics;

import billing.core.BillingPreferences;
import billing.BillingPreferencesFactory;
import billing.core.LoadProductsTask;
import billing.core.PurchaseNotifier;
import billing.PurchaseNotifierFactory;
import billing.core.PurchaseProcessor;
import billing.PurchaseProcessorFactory;
import billing.PurchaseRestorer;
import billing.PurchaseRestorerFactory;
import billing.core.PurchaseStore;
import billing.PurchaseStoreFactory;
import billing.core.PurchaseTracker;
import billing.PurchaseTrackerFactory;
import billing.RestoreHelper;

import app.component2.AppComponent;
import app.component2.AppComponentImpl;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import injection.JsonSerializer;

import lifecycle.LifecycleHolder;

import dagger.internal.Preconditions;

import app.billing2.ApiClient;
import app.billing2.ApiClientFactory;
import app.billing2.HistoryRepositoryFactory;
import app.billing2.ProductRepository;
import app.billing2.PurchaseHistoryFactory;
import app.billing2.PurchaseRepository;
import app.billing2.PurchaseSyncFactory;

import retrofit2.Retrofit;

import kotlinx.coroutines.CoroutineScope;

/**
 * Every field is final and assigned once in the constructor.
 */
public final class ServiceComponent extends BillingComponent {
    /**
     * Reads the Config from the base component on each call and fails through
     * checkNotNullFromComponent if it is null; nothing is cached.
     */
    public static final class ConfigHolderProvider implements Provider {
        public final AppComponent component;

        public ConfigHolderProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            Config config = this.component.getConfig();
            Preconditions.checkNotNullFromComponent(config);
            return config;
        }
    }

    public static final class DispatchProvider implements Provider {
        public final AppComponent component;

        public DispatchProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // Requires baseComponent to be an AppComponentImpl, or this fails with
            // ClassCastException. Unlike most providers here, it returns the context without
            // checkNotNullFromComponent.
            return ((AppComponentImpl) this.component).context;
        }
    }

    public static final class ClientProvider implements Provider {
        public final AppComponent component;

        public ClientProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // The scope is returned without checkNotNullFromComponent, so a null would pass through.
            return this.component.getDefaultScope();
        }
    }

    public static final class CoroutineProvider implements Provider {
        public final AppComponent component;

        public CoroutineProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // Supplies the BaseAnalytics returned by getAdConfig, null-checked on each call.
            // PurchaseStoreFactory, PurchaseSyncFactory and PurchaseHistoryFactory receive this
            // adapter as coroutineProvider.
            BaseAnalytics analytics = this.component.getAdConfig();
            Preconditions.checkNotNullFromComponent(analytics);
            return analytics;
        }
    }

    public static final class QueryProvider implements Provider {
        public final AppComponent component;

        public QueryProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // Requires an AppComponentImpl, which exposes a provider of CommonQueryParamsProvider.
            // That provider is resolved here and the result null-checked.
            CommonQueryParamsProvider provider = ((AppComponentImpl) this.component).getCommonQueryParamsProvider().get();
            Preconditions.checkNotNullFromComponent(provider);
            return provider;
        }
    }

    public static final class ScopeProvider implements Provider {
        public final AppComponent component;

        public ScopeProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // Same pattern for the IO dispatcher: cast to AppComponentImpl, resolve its provider,
            // reject null. The instance built in the constructor is stored as configModule.
            kotlinx.coroutines.CoroutineDispatcher dispatcher = ((AppComponentImpl) this.component).getIoDispatcher().get();
            Preconditions.checkNotNullFromComponent(dispatcher);
            return dispatcher;
        }
    }

    public static final class EventProvider implements Provider {
        public final AppComponent component;

        public EventProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // Returned without checkNotNullFromComponent.
            return this.component.getEnvironmentInfo();
        }
    }

    public static final class ConfigProvider implements Provider {
        public final AppComponent component;

        public ConfigProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // The JsonSerializer comes from getPreferences. This adapter is stored as
            // connectivityProvider and also backs getSerializer.
            JsonSerializer serializer = this.component.getPreferences();
            Preconditions.checkNotNullFromComponent(serializer);
            return serializer;
        }
    }

    public static final class QueryParamsProvider implements Provider {
        public final AppComponent component;

        public QueryParamsProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // Resolves the Retrofit instance through AppComponentImpl.getSerializer(), so it needs
            // the concrete class too. It is used only wrapped in BillingApiProvider for
            // ApiClientFactory.
            Retrofit client = ((AppComponentImpl) this.component).getSerializer().get();
            Preconditions.checkNotNullFromComponent(client);
            return client;
        }
    }

    public static final class StoreProvider implements Provider {
        public final AppComponent component;

        public StoreProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // Application dispatcher, null-checked; the instance is stored as storeModule.
            kotlinx.coroutines.CoroutineDispatcher dispatcher = this.component.getApplicationDispatcher();
            Preconditions.checkNotNullFromComponent(dispatcher);
            return dispatcher;
        }
    }

    public static final class DeviceProvider implements Provider {
        public final AppComponent component;

        public DeviceProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // Returned without checkNotNullFromComponent.
            return this.component.getIoScope();
        }
    }

    /**
     * Source for every adapter below and for getCoreProvider; getBaseComponent returns it
     * unchanged.
     */
    public final AppComponent baseComponent;
    public final ConfigProvider connectivityProvider;
    public final ClientProvider clientProvider;
    public final CoroutineProvider coroutineProvider;
    public final Provider<PurchaseStore> databaseProvider;
    public final DispatchProvider dispatchProvider;
    public final Provider<BillingDatabase> billingDatabaseProvider;
    public final BillingDaoProvider historyModule;
    public final Provider<SharedPreferences> prefsProvider;
    public final ScopeProvider configModule;
    public final Provider<BillingPreferences> sessionProvider;
    public final DeviceProvider deviceModule;
    public final Provider<PurchaseRepository> purchaseProvider;
    public final StoreProvider storeModule;
    public final Provider<ProductRepository> eventProvider;
    public final Provider<SharedPreferences> settingsPrefsProvider;
    public final Provider<HistoryRepository> historyRepoProvider;
    public final ConfigHolderProvider queryParamsModule;
    public final Provider<PurchaseNotifier> dataSourceProvider;
    public final Provider<PurchaseProcessor> syncProvider;
    public final EventProvider keyModule;
    public final Provider<PurchaseRestorer> restoreProvider;
    public final Provider<PurchaseTracker> refreshProvider;
    public final Provider<ApiClient> accountProvider;

    /**
     * Providers are created in dependency order. Each one must already exist before a later
     * factory is given it, so moving a line above the one that builds its input breaks the wiring.
     */
    public ServiceComponent(AppComponent baseComponent) {
        this.baseComponent = baseComponent;
        this.connectivityProvider = new ConfigProvider(baseComponent);
        this.clientProvider = new ClientProvider(baseComponent);
        this.coroutineProvider = new CoroutineProvider(baseComponent);
        // DoubleCheck memoizes: the first get() runs PurchaseStoreFactory, and every later call
        // returns that same PurchaseStore. The local storeProvider and the databaseProvider field
        // hold one object.
        Provider<PurchaseStore> storeProvider = DoubleCheck.provider(new PurchaseStoreFactory(this.clientProvider, this.coroutineProvider));
        this.databaseProvider = storeProvider;
        this.dispatchProvider = new DispatchProvider(baseComponent);
        // This local named databaseProvider is distinct from the field of the same name. It holds
        // the memoized BillingDatabase, which is read only through historyModule.
        Provider<BillingDatabase> databaseProvider = DoubleCheck.provider((Provider) new BillingDatabaseProvider(this.dispatchProvider));
        this.billingDatabaseProvider = databaseProvider;
        // historyModule itself is not memoized; only the database it draws from is.
        this.historyModule = new BillingDaoProvider(databaseProvider);
        // Memoized paid-user SharedPreferences. It feeds BillingPreferencesFactory,
        // PurchaseRestorerFactory and PurchaseTrackerFactory.
        Provider<SharedPreferences> paidUserPrefs = DoubleCheck.provider((Provider) new PaidUserPreferencesProvider(this.dispatchProvider));
        this.prefsProvider = paidUserPrefs;
        this.configModule = new ScopeProvider(baseComponent);
        // BillingPreferences combines those preferences with the IO dispatcher from configModule.
        Provider<BillingPreferences> billingPreferences = DoubleCheck.provider(new BillingPreferencesFactory(paidUserPrefs, this.configModule));
        this.sessionProvider = billingPreferences;
        this.deviceModule = new DeviceProvider(baseComponent);
        Provider<PurchaseRepository> purchaseRepository = DoubleCheck.provider(new PurchaseSyncFactory(storeProvider, this.historyModule, billingPreferences, this.coroutineProvider, this.deviceModule));
        this.purchaseProvider = purchaseRepository;
        this.storeModule = new StoreProvider(baseComponent);
        this.eventProvider = DoubleCheck.provider(new PurchaseHistoryFactory(storeProvider, purchaseRepository, this.coroutineProvider, this.storeModule));
        // A separate memoized SharedPreferences provider, used only by HistoryRepositoryFactory.
        this.settingsPrefsProvider = DoubleCheck.provider((Provider) new BillingPreferencesProvider(this.dispatchProvider));
        this.historyRepoProvider = DoubleCheck.provider(new HistoryRepositoryFactory(this.connectivityProvider, this.databaseProvider, this.settingsPrefsProvider, this.configModule));
        this.queryParamsModule = new ConfigHolderProvider(baseComponent);
        this.dataSourceProvider = DoubleCheck.provider(new PurchaseNotifierFactory(this.clientProvider));
        // PurchaseProcessor takes nine providers, all built above. Being memoized, every caller of
        // getSyncProvider shares one processor.
        this.syncProvider = DoubleCheck.provider(new PurchaseProcessorFactory(this.dispatchProvider, this.queryParamsModule, this.eventProvider, this.purchaseProvider, this.historyRepoProvider, this.dataSourceProvider, this.connectivityProvider, this.databaseProvider, this.deviceModule));
        // Created once here and passed to PurchaseRestorerFactory as a plain object rather than
        // through DoubleCheck.
        RestoreHelper restoreHelper = new RestoreHelper(this.dispatchProvider, this.queryParamsModule, this.connectivityProvider, this.historyRepoProvider, this.sessionProvider, this.storeModule);
        this.keyModule = new EventProvider(baseComponent);
        // Supplies the null-checked default dispatcher; only PurchaseRestorerFactory receives it.
        SyncProvider syncProviderImpl = new SyncProvider(baseComponent);
        this.restoreProvider = DoubleCheck.provider(new PurchaseRestorerFactory(this.dataSourceProvider, this.queryParamsModule, this.purchaseProvider, restoreHelper, this.prefsProvider, this.keyModule, this.deviceModule, syncProviderImpl));
        this.refreshProvider = DoubleCheck.provider(new PurchaseTrackerFactory(this.dataSourceProvider, this.prefsProvider));
        // The Retrofit and query-param adapters are built inline and kept in no field. They reach
        // ApiClient only through this memoized provider.
        this.accountProvider = DoubleCheck.provider(new ApiClientFactory(this.connectivityProvider, new BillingApiProvider(new QueryParamsProvider(baseComponent)), new QueryProvider(baseComponent), this.keyModule, this.deviceModule));
    }

    public static final class SyncProvider implements Provider {
        public final AppComponent component;

        public SyncProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            // The default dispatcher is checked with checkNotNullFromComponent before it is
            // returned.
            kotlinx.coroutines.CoroutineDispatcher dispatcher = this.component.getDefaultDispatcher();
            Preconditions.checkNotNullFromComponent(dispatcher);
            return dispatcher;
        }
    }

    @Override
    public final LoadProductsTask getCoreProvider() {
        // Unlike the getters below, this builds a new LoadProductsTask on every call. The
        // repositories it pulls are memoized, so two tasks share one PurchaseRepository and one
        // ProductRepository.
        AppComponent appComponent = this.baseComponent;
        // The scope is taken without a null check, while the observer, lifecycle holder and
        // analytics below are each checked.
        CoroutineScope scope = appComponent.getDefaultScope();
        PurchaseRepository purchaseRepository = this.purchaseProvider.get();
        ProductRepository productRepository = this.eventProvider.get();
        // The connectivity observer and lifecycle holder are reached through AppComponentImpl. Any
        // other AppComponent implementation throws ClassCastException here.
        AppComponentImpl componentImpl = (AppComponentImpl) appComponent;
        ConnectivityObserver observer = componentImpl.connectivityObserver.get();
        Preconditions.checkNotNullFromComponent(observer);
        LifecycleHolder lifecycleHolder = componentImpl.getAppInfoProvider().get();
        Preconditions.checkNotNullFromComponent(lifecycleHolder);
        BaseAnalytics analytics = appComponent.getAdConfig();
        Preconditions.checkNotNullFromComponent(analytics);
        return new LoadProductsTask(scope, purchaseRepository, productRepository, observer, lifecycleHolder, analytics);
    }

    @Override
    public AppComponent getBaseComponent() {
        return baseComponent;
    }

    @Override
    public JsonSerializer getSerializer() {
        // Goes through ConfigProvider to getPreferences on each call; the cast narrows the raw
        // Object back to JsonSerializer.
        return (JsonSerializer) connectivityProvider.get();
    }

    @Override
    public Provider<PurchaseStore> getServiceConnectionProvider() {
        // Returns the memoized provider rather than an instance, so callers resolve the
        // PurchaseStore when they need it.
        return databaseProvider;
    }

    @Override
    public Provider<ProductRepository> getProductRepositoryProvider() {
        return eventProvider;
    }

    @Override
    public Provider<PurchaseRepository> getPurchaseRepositoryProvider() {
        return purchaseProvider;
    }

    @Override
    public Provider<HistoryRepository> getHistoryRepositoryProvider() {
        return historyRepoProvider;
    }

    @Override
    public Provider<PurchaseProcessor> getSyncProvider() {
        return syncProvider;
    }

    @Override
    public Provider<PurchaseNotifier> getPurchaseNotifierProvider() {
        return dataSourceProvider;
    }

    @Override
    public Provider<PurchaseRestorer> getPaidUserProvider() {
        return restoreProvider;
    }

    @Override
    public Provider<PurchaseTracker> getPurchaseTrackerProvider() {
        return refreshProvider;
    }

    @Override
    public Provider<BillingPreferences> getPreferencesProvider() {
        return sessionProvider;
    }

    @Override
    public Provider<ApiClient> getAccountProvider() {
        return accountProvider;
    }
}
