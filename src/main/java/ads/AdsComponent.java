/*
 * Builds an activity-scoped graph of ad providers on top of an app-level component, and exposes
 * the ad controller, the ad inventory and the splash ads through three overriding getters. The
 * constructor wires providers in dependency order. Small nested adapters, which each read one
 * value off the AppComponent, come first. Per-format factories built from those adapters follow,
 * and the inventory and the set of full-screen formats, which consume the per-format providers,
 * come last. Per-format providers are wrapped by singleton, so each is created once per component
 * and shared, while the nested adapters ask the AppComponent again on every get.
 */
package ads;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.ixtenix.felis.ads.banner.AdjustableBanner;
import com.ixtenix.felis.ads.banner.Banner;
import com.ixtenix.felis.ads.ixbevan.IxbeVan;
import com.ixtenix.felis.ads.mrec.MediumRectangle;
import com.ixtenix.felis.ads.nat.NativeAd;
import com.ixtenix.felis.core.config.Config;
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver;
import com.ixtenix.felis.core.session.Session;

import ads2.InterstitialAds;

import ads.autonews.AppContextProvider;
import ads.autonews.AutoNewsAds;
import ads.autonews.AutoNewsRepository;
import ads.autonews.StorageProvider;

import ads.banner.BannerProvider;
import ads.banner.LazyBannerProvider;
import ads.banner.ViewBannerProvider;

import ads.nativead.ActivityBoundFactory;

import activity.factory.ActivityBindingFactory;
import activity.factory.SplashAds;

import app.ads.IconAds;
import iconads.IconAdsProvider;

import app.ads.inventory.AdInventory;
import inventory.AdInventoryObserverProvider;
import inventory.AdInventoryProvider;
import app.ads.inventory.FullScreenAdsComponent;

import app.activity.ActivityScopeProvider;
import app.component2.AppComponent;
import app.component2.AppComponentImpl;
import app.device.EnvironmentInfo2;
import ixbevan.IxbeVanProvider;
import app.factory.MetricsSink;
import app.lantedor.TalbeVioBinding;
import app.lantedor.SdkConfigProvider;
import app.session.SessionConfigFactory;
import interstitial.TtfTvInterstitial;

import app.ads.AdShowController;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

import java.util.Set;

/**
 * Every provider is a public final field assigned once in the constructor, so the graph is fixed
 * for the life of the component.
 */
public final class AdsComponent extends AdsModule {
    /**
     * Four of the nested adapters cast this component to AppComponentImpl, so any other
     * AppComponent implementation fails with ClassCastException when those adapters' get is
     * called.
     */
    public final AppComponent appComponent;
    public final Lifecycle lifecycle;

    public final AppScopeProvider appScopeProvider;
    public final CoroutineScopeProvider coroutineScopeProvider;

    /**
     * Wraps the FragmentActivity passed in as fragmentManager, not a FragmentManager; being a raw
     * Factory, its consumers cast what get returns.
     */
    public final Factory fragmentManagerProvider;
    public final Provider<Activity> activityProvider;

    public final ExecutorProvider executorProvider;
    /**
     * The shared AdShowController; nearly every format factory takes it, and getProvider returns
     * this same cached instance.
     */
    public final Provider<AdShowController> settingsProvider;
    public final Provider<Banner> bannerProvider;
    public final Provider<AdjustableBanner> adjustableBannerProvider;

    public final ResourcesProvider resourcesProvider;

    public final Provider<com.ixtenix.felis.ads.FullScreenAds> interstitialProvider;
    public final Provider<InterstitialAds> rewardedProvider;
    public final Provider<AutoNewsRepository> adsLoaderProvider;

    public final ConfigProvider configProvider;
    public final AdsSettingsProvider adsSettingsProvider;

    public final ServiceProvider serviceProvider;
    public final Factory lifecycleProvider;
    public final SessionProvider sessionProvider;
    public final ConnectivityProvider connectivityProvider;

    public final Provider<AutoNewsAds> loaderProvider;
    public final Provider<TalbeVioBinding> nativeLoaderProvider;
    public final Provider<IxbeVan> ixbeVanProvider;
    public final Provider<SplashAds> mrecLoaderProvider;
    public final Provider<NativeAd> nativeAdProvider;
    public final Provider<Banner> inlineBannerProvider;
    public final Provider<TtfTvInterstitial> fullscreenProvider;
    public final Provider<MediumRectangle> mediumRectangleProvider;

    public final Provider<AdInventory.AdInventoryObserver> adRequestProvider;
    public final Provider<IconAds> mediaProvider;

    public final Provider<AdInventory> adsManagerProvider;
    public final Provider<Set<FullScreenAdsComponent>> adFormatsProvider;

    public AdsComponent(@NonNull AppComponent appComponent,
                        @NonNull FragmentActivity fragmentManager,
                        @NonNull Lifecycle lifecycle) {
        this.appComponent = appComponent;
        this.lifecycle = lifecycle;

        // Assigned first because the format providers below take it as an argument, and a final
        // field cannot be read before it is assigned.
        this.settingsProvider = singleton(NavidadInventoryProvider.Holder.instance);

        this.appScopeProvider = new AppScopeProvider(appComponent);
        this.coroutineScopeProvider = new CoroutineScopeProvider(appComponent);

        // Dagger's InstanceFactory.create rejects null with an exception, so a null activity fails
        // here instead of on first use.
        this.fragmentManagerProvider = InstanceFactory.create(fragmentManager);
        // Exposes the activity as an Activity, built from the wrapped FragmentActivity and cached.
        this.activityProvider = singleton(new FragmentActivityProvider(fragmentManagerProvider));

        this.executorProvider = new ExecutorProvider(appComponent);
        // The two banner providers take identical arguments but have separate singleton wrappers,
        // so each caches its own result.
        this.bannerProvider = singleton(new LazyBannerProvider(appScopeProvider, coroutineScopeProvider, settingsProvider, activityProvider, executorProvider));
        this.adjustableBannerProvider = singleton(new BannerProvider(appScopeProvider, coroutineScopeProvider, settingsProvider, activityProvider, executorProvider));

        this.resourcesProvider = new ResourcesProvider(appComponent);

        // Both full-screen providers depend only on the application context supplied by
        // resourcesProvider.
        this.interstitialProvider = singleton(new AdsServiceProvider(resourcesProvider));
        this.rewardedProvider = singleton(new RewardedAdsProvider(resourcesProvider));
        // The auto-news repository is backed by SharedPreferences, which are fetched from the app
        // component only when the repository is first built.
        this.adsLoaderProvider = singleton(new StorageProvider(new SharedPreferencesProvider(appComponent)));

        this.configProvider = new ConfigProvider(appComponent);
        this.adsSettingsProvider = new AdsSettingsProvider(appComponent);

        this.serviceProvider = new ServiceProvider(appComponent);
        // Same null rejection as the activity wrapper, applied to the Lifecycle passed in.
        this.lifecycleProvider = InstanceFactory.create(lifecycle);
        this.sessionProvider = new SessionProvider(appComponent);
        this.connectivityProvider = new ConnectivityProvider(appComponent);

        // The five loaders built from here on share one argument list of app adapters plus the
        // activity, lifecycle and ad controller; the auto-news loader also takes the repository as
        // its first argument.
        this.loaderProvider = singleton(new AppContextProvider(adsLoaderProvider, activityProvider, configProvider, adsSettingsProvider, serviceProvider, appScopeProvider, coroutineScopeProvider, lifecycleProvider, sessionProvider, connectivityProvider, settingsProvider));
        this.nativeLoaderProvider = singleton(new SdkConfigProvider(activityProvider, configProvider, adsSettingsProvider, serviceProvider, appScopeProvider, coroutineScopeProvider, lifecycleProvider, sessionProvider, connectivityProvider, settingsProvider));
        this.ixbeVanProvider = singleton(new IxbeVanProvider(appScopeProvider, settingsProvider, activityProvider));
        this.mrecLoaderProvider = singleton(new ActivityBindingFactory(activityProvider, configProvider, adsSettingsProvider, serviceProvider, appScopeProvider, coroutineScopeProvider, lifecycleProvider, sessionProvider, connectivityProvider, settingsProvider));
        this.nativeAdProvider = singleton(new ActivityBoundFactory(appScopeProvider, coroutineScopeProvider, settingsProvider, activityProvider));

        this.inlineBannerProvider = singleton(new ViewBannerProvider(appScopeProvider, coroutineScopeProvider, settingsProvider, activityProvider, executorProvider));
        this.fullscreenProvider = singleton(new SessionConfigFactory(activityProvider, configProvider, adsSettingsProvider, serviceProvider, appScopeProvider, coroutineScopeProvider, lifecycleProvider, sessionProvider, connectivityProvider, settingsProvider));

        this.mediumRectangleProvider = singleton(new ActivityScopeProvider(appScopeProvider, coroutineScopeProvider, settingsProvider, activityProvider));

        // Reads the medium-rectangle, inline-banner and fullscreen providers, so those three
        // fields must be assigned above this line.
        this.adRequestProvider = singleton(new AdInventoryObserverProvider(mediumRectangleProvider, inlineBannerProvider, fullscreenProvider));
        this.mediaProvider = singleton(new IconAdsProvider(activityProvider, configProvider, adsSettingsProvider, serviceProvider, appScopeProvider, coroutineScopeProvider, lifecycleProvider, sessionProvider, connectivityProvider, settingsProvider));

        // Kept local because only the inventory uses it; each of its get calls fetches the
        // MetricsSink anew.
        var networkStatusProvider = new NetworkStatusProvider(appComponent);
        // The inventory takes sixteen providers, so it is built last; getConfig returns its cached
        // instance.
        this.adsManagerProvider = singleton(new AdInventoryProvider(bannerProvider, adjustableBannerProvider, interstitialProvider, rewardedProvider, loaderProvider, nativeLoaderProvider, ixbeVanProvider, mrecLoaderProvider, nativeAdProvider, adRequestProvider, mediaProvider, settingsProvider, fragmentManagerProvider, networkStatusProvider, lifecycleProvider, configProvider));
        // The full-screen format set draws on eight providers, among them the interstitial,
        // rewarded and fullscreen ones and four loaders.
        this.adFormatsProvider = singleton(new FullScreenInventoriesProvider(interstitialProvider, fullscreenProvider, rewardedProvider, settingsProvider, loaderProvider, nativeLoaderProvider, mrecLoaderProvider, mediaProvider));
    }

    /**
     * DoubleCheck.provider memoizes the delegate. The first get builds the object, and every later
     * get returns that same object. Double-checked locking makes concurrent first calls still
     * yield one instance.
     */
    private static <T> Provider<T> singleton(Provider<T> delegate) {
        return DoubleCheck.provider(delegate);
    }

    @NonNull
    @Override
    public final AdShowController getProvider() {
        return settingsProvider.get();
    }

    @NonNull
    @Override
    public final AdInventory getConfig() {
        // Returns the ad inventory, not a Config.
        return adsManagerProvider.get();
    }

    @NonNull
    @Override
    public final SplashAds splashAds() {
        // Returns the SplashAds cached by mrecLoaderProvider.
        return mrecLoaderProvider.get();
    }

    /**
     * Returns the app component's default scope on each get, with no caching.
     */
    public static final class AppScopeProvider implements Provider {
        public final AppComponent appComponent;
        // The same component, under the name the factories read it by.
        public final AppComponent component;

        public AppScopeProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
            this.component = appComponent;
        }

        @Override
        public final Object get() {
            // Returned without a null check, unlike ConfigProvider and the others that call
            // checkNotNullFromComponent.
            return appComponent.getDefaultScope();
        }
    }

    /**
     * Returns the app component's default dispatcher, despite the scope in its name.
     */
    public static final class CoroutineScopeProvider implements Provider {
        public final AppComponent appComponent;

        public CoroutineScopeProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
        }

        @Override
        public final Object get() {
            kotlinx.coroutines.CoroutineDispatcher dispatcher = appComponent.getDefaultDispatcher();
            // Throws NullPointerException when the component returns null, so a missing dispatcher
            // fails at injection time.
            Preconditions.checkNotNullFromComponent(dispatcher);
            return dispatcher;
        }
    }

    /**
     * Returns the application context field, which requires the AppComponentImpl cast.
     */
    public static final class ResourcesProvider implements Provider {
        public final AppComponent appComponent;

        public ResourcesProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
        }

        @Override
        public final Object get() {
            return ((AppComponentImpl) appComponent).context;
        }
    }

    /**
     * Returns the environment info unchecked; AdsSettingsProvider makes the same call but casts to
     * EnvironmentInfo2 and rejects null.
     */
    public static final class ExecutorProvider implements Provider {
        public final AppComponent appComponent;
        // The same component, under the name the factories read it by.
        public final AppComponent component;

        public ExecutorProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
            this.component = appComponent;
        }

        @Override
        public final Object get() {
            return appComponent.getEnvironmentInfo();
        }
    }

    /**
     * Supplies the Config, rejecting null the same way as the dispatcher.
     */
    public static final class ConfigProvider implements Provider {
        public final AppComponent appComponent;

        public ConfigProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
        }

        @Override
        public final Object get() {
            Config config = appComponent.getConfig();
            Preconditions.checkNotNullFromComponent(config);
            return config;
        }
    }

    public static final class SharedPreferencesProvider implements Provider {
        public final AppComponent appComponent;

        public SharedPreferencesProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
        }

        @Override
        public final Object get() {
            // deferredCore is itself a provider; a result that is not SharedPreferences fails with
            // ClassCastException before the null check runs.
            SharedPreferences preferences = (SharedPreferences) ((AppComponentImpl) appComponent).deferredCore.get();
            Preconditions.checkNotNullFromComponent(preferences);
            return preferences;
        }
    }

    public static final class AdsSettingsProvider implements Provider {
        public final AppComponent appComponent;

        public AdsSettingsProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
        }

        @Override
        public final Object get() {
            EnvironmentInfo2 environmentInfo = (EnvironmentInfo2) appComponent.getEnvironmentInfo();
            Preconditions.checkNotNullFromComponent(environmentInfo);
            return environmentInfo;
        }
    }

    /**
     * Returns the component's IO scope without a null check.
     */
    public static final class ServiceProvider implements Provider {
        public final AppComponent appComponent;
        // The same component, under the name the factories read it by.
        public final AppComponent component;

        public ServiceProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
            this.component = appComponent;
        }

        @Override
        public final Object get() {
            return appComponent.getIoScope();
        }
    }

    /**
     * Supplies the Session, rejecting null.
     */
    public static final class SessionProvider implements Provider {
        public final AppComponent appComponent;

        public SessionProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
        }

        @Override
        public final Object get() {
            Session session = appComponent.getSession();
            Preconditions.checkNotNullFromComponent(session);
            return session;
        }
    }

    public static final class ConnectivityProvider implements Provider {
        public final AppComponent appComponent;

        public ConnectivityProvider(@NonNull AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public final Object get() {
            // The connectivity observer comes from a provider held by AppComponentImpl and is
            // fetched again on each get.
            ConnectivityObserver observer = ((AppComponentImpl) appComponent).connectivityObserver.get();
            Preconditions.checkNotNullFromComponent(observer);
            return observer;
        }
    }

    public static final class NetworkStatusProvider implements Provider {
        public final AppComponent appComponent;

        public NetworkStatusProvider(
                @NonNull AppComponent appComponent
        ) {
            this.appComponent = appComponent;
        }

        @Override
        public final Object get() {
            // Returns the MetricsSink from the component's subscriptionProvider, rejecting null.
            MetricsSink metricsSink = ((AppComponentImpl) appComponent).subscriptionProvider.get();
            Preconditions.checkNotNullFromComponent(metricsSink);
            return metricsSink;
        }
    }
}
