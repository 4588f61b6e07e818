/*
 * Builds a new LazyBanner each time get() is called. The default scope and environment info come
 * from the components inside the two module wrappers. The dispatcher, ad show controller and
 * activity are pulled from providers at call time. The activity source is an untyped Provider, so
 * its value is only narrowed to Activity when a banner is actually created.
 */
package ads.banner;

import android.app.Activity;

import ads.AdsComponent.AppScopeProvider;
import ads.AdsComponent.CoroutineScopeProvider;
import ads.AdsComponent.ExecutorProvider;

import app.ads.AdShowController;

import com.ixtenix.felis.ads.banner.LazyBanner;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.device.EnvironmentInfo;


import kotlinx.coroutines.CoroutineScope;

public final class LazyBannerProvider implements Factory {

    public final AppScopeProvider bannerModule;
    public final CoroutineScopeProvider scopeProvider;
    public final Provider<AdShowController> adSettingsProvider;
    public final Provider activityLazyProvider;
    public final ExecutorProvider networkModule;

    public LazyBannerProvider(
            AppScopeProvider bannerModule,
            CoroutineScopeProvider scopeProvider,
            Provider adSettingsProvider,
            Provider activityLazyProvider,
            ExecutorProvider networkModule) {

        this.bannerModule = bannerModule;
        this.scopeProvider = scopeProvider;
        this.adSettingsProvider = adSettingsProvider;
        this.activityLazyProvider = activityLazyProvider;
        this.networkModule = networkModule;
    }

    @Override
    public Object get() {
        CoroutineScope scope = bannerModule.component.getDefaultScope();
        // The dispatcher comes back as Object and is cast; a provider that yields a different type
        // fails here with ClassCastException.
        kotlinx.coroutines.CoroutineDispatcher dispatcher = (kotlinx.coroutines.CoroutineDispatcher) scopeProvider.get();
        AdShowController adShowController = adSettingsProvider.get();
        // activityLazyProvider has no type argument, so this cast is where a non-Activity value
        // would be rejected, before LazyBanner is constructed.
        Activity activity = (Activity) activityLazyProvider.get();
        EnvironmentInfo environmentInfo = networkModule.component.getEnvironmentInfo();
        return new LazyBanner(scope, dispatcher, adShowController, activity, environmentInfo);
    }
}
