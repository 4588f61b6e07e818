/*
 * Dagger factory that builds a new MediumRectangleImpl on every get call and caches nothing. It
 * combines the app component's default coroutine scope, a dispatcher from scopeProvider, an
 * AdShowController and the current Activity, each fetched from its provider at the moment get
 * runs.
 */
package app.activity;

import android.app.Activity;

import ads.AdsComponent;

import app.ads.AdShowController;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

public final class ActivityScopeProvider implements Factory {
    public final AdsComponent.AppScopeProvider moduleProvider;
    public final AdsComponent.CoroutineScopeProvider scopeProvider;
    public final Provider<AdShowController> analyticsProvider;
    public final Provider<Activity> activityProvider;

    public ActivityScopeProvider(final AdsComponent.AppScopeProvider appScopeProvider, final AdsComponent.CoroutineScopeProvider coroutineScopeProvider, final Provider<AdShowController> provider, final Provider<Activity> provider2) {
        this.moduleProvider = appScopeProvider;
        this.scopeProvider = coroutineScopeProvider;
        this.analyticsProvider = provider;
        this.activityProvider = provider2;
    }

    @Override
    public Object get() {
        final CoroutineScope appScope = this.moduleProvider.appComponent.getDefaultScope();
        // scopeProvider.get() is cast to CoroutineDispatcher, so it throws ClassCastException if
        // the provider yields any other type.
        MediumRectangleImpl adCallback = new MediumRectangleImpl(appScope, (CoroutineDispatcher) this.scopeProvider.get(), this.analyticsProvider.get(), this.activityProvider.get());
        return adCallback;
    }
}
