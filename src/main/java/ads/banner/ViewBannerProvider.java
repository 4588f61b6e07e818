/*
 * Produces a fresh ViewBanner on every get() call. It gathers the default coroutine scope and
 * environment info from the components in its two module wrappers, and the dispatcher, ad show
 * controller and activity from providers. It then passes all five to the ViewBanner constructor.
 * No instance is kept, so callers wanting a shared banner must memoize the factory themselves.
 */
package ads.banner;

import android.app.Activity;

import ads.AdsComponent.AppScopeProvider;
import ads.AdsComponent.CoroutineScopeProvider;
import ads.AdsComponent.ExecutorProvider;

import app.ads.AdShowController;

import com.ixtenix.felis.ads.banner.ViewBanner;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.device.EnvironmentInfo;


import kotlinx.coroutines.CoroutineScope;

public final class ViewBannerProvider implements Factory {

    public final AppScopeProvider bannerModule;
    public final CoroutineScopeProvider scopeProvider;
    public final Provider<AdShowController> adSettingsProvider;
    public final Provider<Activity> activityProvider;
    public final ExecutorProvider networkModule;

    /**
     * Raw Provider arguments go into typed fields without a check, so a provider of the wrong type
     * is only noticed when get() runs.
     */
    public ViewBannerProvider(
            AppScopeProvider bannerModule,
            CoroutineScopeProvider scopeProvider,
            Provider adSettingsProvider,
            Provider activityProvider,
            ExecutorProvider networkModule) {

        this.bannerModule = bannerModule;
        this.scopeProvider = scopeProvider;
        this.adSettingsProvider = adSettingsProvider;
        this.activityProvider = activityProvider;
        this.networkModule = networkModule;
    }

    @Override
    public Object get() {
        CoroutineScope scope = bannerModule.component.getDefaultScope();
        // The raw result of scopeProvider is cast to CoroutineDispatcher; anything else fails with
        // ClassCastException at this step.
        kotlinx.coroutines.CoroutineDispatcher dispatcher = (kotlinx.coroutines.CoroutineDispatcher) scopeProvider.get();
        AdShowController adShowController = adSettingsProvider.get();
        Activity activity = activityProvider.get();
        EnvironmentInfo environmentInfo = networkModule.component.getEnvironmentInfo();
        return new ViewBanner(scope, dispatcher, adShowController, activity, environmentInfo);
    }
}
