/*
 * Builds a new NativeAdImpl on each get() call from four injected inputs: the default coroutine
 * scope of the app-scope provider's component, a dispatcher, an AdShowController and the current
 * Activity. Nothing is cached here, so each call reads every provider again.
 */
package ads.nativead;

import android.app.Activity;

import app.ads.AdShowController;

import ads.AdsComponent;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;


import kotlinx.coroutines.CoroutineScope;

public final class ActivityBoundFactory implements Factory {
    public final AdsComponent.AppScopeProvider serviceProvider;
    public final AdsComponent.CoroutineScopeProvider coroutineScopeProvider;
    public final Provider<AdShowController> settingsProvider;
    public final Provider<Activity> activityProvider;

    public ActivityBoundFactory(AdsComponent.AppScopeProvider appScopeProvider,
                                AdsComponent.CoroutineScopeProvider coroutineScopeProvider,
                                Provider adShowLifecycleControllerProvider,
                                Provider activityProvider) {
        this.serviceProvider = appScopeProvider;
        this.coroutineScopeProvider = coroutineScopeProvider;
        this.settingsProvider = adShowLifecycleControllerProvider;
        this.activityProvider = activityProvider;
    }

    @Override
    public Object get() {
        // The scope is read straight from the provider's component field, not through a get()
        // call.
        CoroutineScope service = this.serviceProvider.component.getDefaultScope();
        // The coroutine-scope provider's value is cast to CoroutineDispatcher, so a provider
        // returning any other type throws ClassCastException here.
        CoroutineDispatcher coroutineScope = (CoroutineDispatcher) this.coroutineScopeProvider.get();
        AdShowController adShowController = this.settingsProvider.get();
        Activity activity = this.activityProvider.get();
        return new NativeAdImpl(service, coroutineScope, adShowController, activity);
    }
}
