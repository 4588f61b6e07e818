package ads.nativead;

import android.app.Activity;

import app.ads.AdShowController;

import di.MainComponent;

import kotlinx.coroutines.e_2;

import dagger.internal.Factory;
import javax.inject.Provider;


import xj.f_2;

/**
 * Builds a new NativeAdImpl on every get(). Nothing is cached, so each call pulls fresh values
 * from all four providers.
 */
public final class ActivityBoundFactory implements Factory {
    public final MainComponent.AppScopeProvider serviceProvider;
    public final MainComponent.CoroutineScopeProvider coroutineScopeProvider;
    public final Provider<AdShowController> settingsProvider;
    public final Provider<Activity> activityProvider;

    public ActivityBoundFactory(MainComponent.AppScopeProvider appScopeProvider,
                                MainComponent.CoroutineScopeProvider coroutineScopeProvider,
                                Provider adShowLifecycleControllerProvider,
                                Provider activityProvider) {
        this.serviceProvider = appScopeProvider;
        this.coroutineScopeProvider = coroutineScopeProvider;
        this.settingsProvider = adShowLifecycleControllerProvider;
        this.activityProvider = activityProvider;
    }

    @Override
    public Object get() {
        // The service is read straight from the app-scope component, not through a provider's
        // get().
        f_2 service = this.serviceProvider.component.getService();
        e_2 coroutineScope = (e_2) this.coroutineScopeProvider.get();
        AdShowController adShowController = this.settingsProvider.get();
        Activity activity = this.activityProvider.get();
        return new NativeAdImpl(service, coroutineScope, adShowController, activity);
    }
}
