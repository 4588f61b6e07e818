/*
 * Dagger factory that creates a FullScreenAdsImpl and fills its public fields from ten providers
 * instead of passing them to a constructor. get() resolves each provider once per call and casts
 * most results to the field's type, so a provider of the wrong type fails with ClassCastException
 * while the object is still half filled. Then the new instance is returned.
 */
package app.session;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import com.ixtenix.felis.core.config.Config;
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver;
import com.ixtenix.felis.core.session.Session;

import app.ads.inventory.FullScreenAdsBase;
import app.device.EnvironmentInfo2;

import app.ads.AdShowController;
import ads.AdsComponent;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SessionConfigFactory implements Factory {

    public final Provider<Activity> activityProvider;
    public final AdsComponent.ConfigProvider configProvider;
    public final AdsComponent.AdsSettingsProvider sessionInfoProvider;
    public final AdsComponent.ServiceProvider regionProvider;
    public final AdsComponent.AppScopeProvider localeProvider;
    public final AdsComponent.CoroutineScopeProvider executorProvider;
    public final Factory lifecycleProvider;
    public final AdsComponent.SessionProvider sessionProvider;
    public final AdsComponent.ConnectivityProvider connectivityProvider;
    public final Provider<AdShowController> analyticsProvider;

    public SessionConfigFactory(Provider activityProvider, AdsComponent.ConfigProvider configProvider, AdsComponent.AdsSettingsProvider sessionInfoProvider, AdsComponent.ServiceProvider regionProvider, AdsComponent.AppScopeProvider localeProvider, AdsComponent.CoroutineScopeProvider executorProvider, Factory lifecycleProvider, AdsComponent.SessionProvider sessionProvider, AdsComponent.ConnectivityProvider connectivityProvider, Provider analyticsProvider) {
        this.activityProvider = activityProvider;
        this.configProvider = configProvider;
        this.sessionInfoProvider = sessionInfoProvider;
        this.regionProvider = regionProvider;
        this.localeProvider = localeProvider;
        this.executorProvider = executorProvider;
        this.lifecycleProvider = lifecycleProvider;
        this.sessionProvider = sessionProvider;
        this.connectivityProvider = connectivityProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public Object get() {
        // The instance is built with the no-argument constructor, so each dependency assignment
        // below sets one field.
        FullScreenAdsBase interstitialAds = new FullScreenAdsImpl();
        // activityProvider is typed as Provider<Activity>, so no cast is needed.
        interstitialAds.activity = activityProvider.get();

        interstitialAds.config = (Config) configProvider.get();

        // The dataStore field takes an EnvironmentInfo2 from sessionInfoProvider.
        interstitialAds.dataStore = (EnvironmentInfo2) sessionInfoProvider.get();
        // regionProvider supplies defaultScope, and localeProvider below supplies mainScope. Both
        // are cast to CoroutineScope.
        interstitialAds.defaultScope = (CoroutineScope) regionProvider.get();

        interstitialAds.mainScope = (CoroutineScope) localeProvider.get();

        interstitialAds.mainDispatcher = (CoroutineDispatcher) executorProvider.get();
        // lifecycleProvider is a Factory, so its result is cast to Lifecycle.
        interstitialAds.lifecycle = (Lifecycle) lifecycleProvider.get();
        interstitialAds.session = (Session) sessionProvider.get();
        interstitialAds.connectivityObserver = (ConnectivityObserver) connectivityProvider.get();
        // The adUnit field receives the AdShowController from analyticsProvider, typed without a
        // cast.
        interstitialAds.adUnit = analyticsProvider.get();
        return interstitialAds;
    }
}
