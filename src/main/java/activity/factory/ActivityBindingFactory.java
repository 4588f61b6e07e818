/*
 * Builds a SplashAdsImpl each time get() is called by taking one value from each of the ten stored
 * providers and assigning it to a field of the new object. The constructor only stores the
 * providers, so nothing is resolved until get() runs. Every call creates a fresh instance and
 * queries every provider again. The two coroutine scopes are the exception: they are read from the
 * appComponent held by two provider objects instead of through get().
 */
package activity.factory;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import com.ixtenix.felis.core.config.Config;
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver;
import com.ixtenix.felis.core.session.Session;

import app.ads.inventory.FullScreenAdsBase;

import ads.AdsComponent;

import kotlinx.coroutines.CoroutineDispatcher;

import app.device.EnvironmentInfo2;

import app.ads.AdShowController;

import dagger.internal.Factory;
import javax.inject.Provider;


public final class ActivityBindingFactory implements Factory {
    public final Provider<Activity> activityProvider;
    public final AdsComponent.ConfigProvider configProvider;
    public final AdsComponent.AdsSettingsProvider compliancePolicyFactory;
    public final AdsComponent.ServiceProvider connectivityFactory;
    public final AdsComponent.AppScopeProvider sessionFactory;
    public final AdsComponent.CoroutineScopeProvider coroutineFactory;
    public final Factory lifecycleSource;
    public final AdsComponent.SessionProvider sessionProvider;
    public final AdsComponent.ConnectivityProvider connectivityProvider;
    public final Provider<AdShowController> analyticsProvider;

    /**
     * The parameters are stored in the same order as they arrive. Fields 29 to 33 keep different
     * names from their parameters, so match them by position when adding or reordering arguments.
     */
    public ActivityBindingFactory(Provider<Activity> activityProvider, AdsComponent.ConfigProvider configProvider, AdsComponent.AdsSettingsProvider adsSettingsProvider, AdsComponent.ServiceProvider serviceProvider, AdsComponent.AppScopeProvider appScopeProvider, AdsComponent.CoroutineScopeProvider coroutineScopeProvider, Factory contextHolder, AdsComponent.SessionProvider sessionProvider, AdsComponent.ConnectivityProvider connectivityProvider, Provider<AdShowController> adShowControllerProvider) {
        this.activityProvider = activityProvider;
        this.configProvider = configProvider;
        this.compliancePolicyFactory = adsSettingsProvider;
        this.connectivityFactory = serviceProvider;
        this.sessionFactory = appScopeProvider;
        this.coroutineFactory = coroutineScopeProvider;
        this.lifecycleSource = contextHolder;
        this.sessionProvider = sessionProvider;
        this.connectivityProvider = connectivityProvider;
        this.analyticsProvider = adShowControllerProvider;
    }

    @Override
    public Object get() {
        // The object is created empty and then filled field by field. Its fields hold only
        // defaults until this method returns.
        FullScreenAdsBase splashAdsImpl = new SplashAdsImpl();
        splashAdsImpl.activity = (Activity) this.activityProvider.get();
        splashAdsImpl.config = (Config) this.configProvider.get();
        splashAdsImpl.dataStore = (EnvironmentInfo2) this.compliancePolicyFactory.get();
        // defaultScope receives the app component's IO scope, and mainScope on the next line
        // receives its default scope; both are read directly without calling get().
        splashAdsImpl.defaultScope = this.connectivityFactory.appComponent.getIoScope();
        splashAdsImpl.mainScope = this.sessionFactory.appComponent.getDefaultScope();
        // Each value from a provider is cast to the field's type here, so a provider that yields
        // the wrong type fails with ClassCastException inside get().
        splashAdsImpl.mainDispatcher = (CoroutineDispatcher) this.coroutineFactory.get();
        splashAdsImpl.lifecycle = (Lifecycle) this.lifecycleSource.get();
        splashAdsImpl.session = (Session) this.sessionProvider.get();
        splashAdsImpl.connectivityObserver = (ConnectivityObserver) this.connectivityProvider.get();
        splashAdsImpl.adUnit = (AdShowController) this.analyticsProvider.get();
        return splashAdsImpl;
    }
}
