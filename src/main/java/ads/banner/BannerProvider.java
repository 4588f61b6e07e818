/*
 * Builds an AdjustableBanner on demand from five sources. The default coroutine scope and the
 * environment info are read from the components held by two module wrappers. The dispatcher, ad
 * show controller and activity come from providers. get() resolves all five in order and passes
 * them to the constructor, so every call returns a fresh banner, and nothing is cached in this
 * class.
 */
package ads.banner;

import android.app.Activity;

import ads.AdsComponent.AppScopeProvider;
import ads.AdsComponent.CoroutineScopeProvider;
import ads.AdsComponent.ExecutorProvider;

import app.ads.AdShowController;

import com.ixtenix.felis.ads.banner.AdjustableBanner;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.device.EnvironmentInfo;


import kotlinx.coroutines.CoroutineScope;

public final class BannerProvider implements Factory {

    public final AppScopeProvider bannerModule;
    public final CoroutineScopeProvider scopeProvider;
    public final Provider<AdShowController> adSettingsProvider;
    public final Provider<Activity> activityProvider;
    public final ExecutorProvider networkModule;

    /**
     * The providers arrive as raw types and are stored in generic fields unchecked, so a wrong
     * element type only surfaces inside get().
     */
    public BannerProvider(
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
        // scopeProvider.get() returns a plain Object, so it is cast to CoroutineDispatcher here.
        // Any other type throws ClassCastException before the banner is constructed.
        kotlinx.coroutines.CoroutineDispatcher dispatcher = (kotlinx.coroutines.CoroutineDispatcher) scopeProvider.get();
        AdShowController adShowController = adSettingsProvider.get();
        Activity activity = activityProvider.get();
        EnvironmentInfo environmentInfo = networkModule.component.getEnvironmentInfo();
        return new AdjustableBanner(scope, dispatcher, adShowController, activity, environmentInfo);
    }
}
