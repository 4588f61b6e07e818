/*
 * Assembles a TalbeVioImpl for dependency injection. The constructor stores ten providers, and
 * each get() call asks every one of them once for a value, casts it to the expected type where
 * needed, and writes it into a field of the new object. A provider that hands back the wrong type
 * fails with ClassCastException inside get(), not when it is registered.
 */
package app.lantedor;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import app.ads.AdShowController;
import app.device.EnvironmentInfo2;

import com.ixtenix.felis.core.config.Config;
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver;
import com.ixtenix.felis.core.session.Session;

import ads.AdsComponent;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

public final class SdkConfigProvider implements Factory {
    public final Provider<Activity> activityProvider;
    public final AdsComponent.ConfigProvider configProvider;
    public final AdsComponent.AdsSettingsProvider settingsProvider;
    public final AdsComponent.ServiceProvider networkingProvider;
    public final AdsComponent.AppScopeProvider sessionHelperProvider;
    public final AdsComponent.CoroutineScopeProvider dispatcherProvider;
    public final Factory lifecycleOwnerProvider;
    public final AdsComponent.SessionProvider sessionProvider;
    public final AdsComponent.ConnectivityProvider connectivityProvider;
    public final Provider<AdShowController> analyticsProvider;

    /**
     * activityProvider and analyticsProvider arrive as raw Provider types and are stored in
     * generically typed fields without a check, so a mismatch only shows when get() uses their
     * values.
     */
    public SdkConfigProvider(
            Provider activityProvider,
            AdsComponent.ConfigProvider configProvider,
            AdsComponent.AdsSettingsProvider settingsProvider,
            AdsComponent.ServiceProvider networkingProvider,
            AdsComponent.AppScopeProvider sessionHelperProvider,
            AdsComponent.CoroutineScopeProvider dispatcherProvider,
            Factory lifecycleOwnerProvider,
            AdsComponent.SessionProvider sessionProvider,
            AdsComponent.ConnectivityProvider connectivityProvider,
            Provider analyticsProvider) {
        this.activityProvider = activityProvider;
        this.configProvider = configProvider;
        this.settingsProvider = settingsProvider;
        this.networkingProvider = networkingProvider;
        this.sessionHelperProvider = sessionHelperProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.lifecycleOwnerProvider = lifecycleOwnerProvider;
        this.sessionProvider = sessionProvider;
        this.connectivityProvider = connectivityProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public Object get() {
        // Each call builds a separate TalbeVioImpl. Dependencies are set as fields rather than
        // passed to a constructor, so each must be assigned before the object is returned.
        TalbeVioImpl talbeVioImpl = new TalbeVioImpl();
        // The activity and adUnit values come from typed providers and need no explicit cast; the
        // other eight values arrive as Object and are cast to Config, EnvironmentInfo2,
        // CoroutineScope, CoroutineDispatcher, Lifecycle, Session or ConnectivityObserver.
        talbeVioImpl.activity = activityProvider.get();
        talbeVioImpl.config = (Config) configProvider.get();
        talbeVioImpl.dataStore = (EnvironmentInfo2) settingsProvider.get();
        // defaultScope is taken from networkingProvider and mainScope from sessionHelperProvider,
        // so the two scopes are read from separate providers.
        talbeVioImpl.defaultScope = (CoroutineScope) networkingProvider.get();
        talbeVioImpl.mainScope = (CoroutineScope) sessionHelperProvider.get();
        talbeVioImpl.mainDispatcher = (CoroutineDispatcher) dispatcherProvider.get();
        // lifecycleOwnerProvider is a plain Factory, so its value becomes a Lifecycle only through
        // this cast, and any other type throws ClassCastException here.
        talbeVioImpl.lifecycle = (Lifecycle) lifecycleOwnerProvider.get();
        talbeVioImpl.session = (Session) sessionProvider.get();
        talbeVioImpl.connectivityObserver = (ConnectivityObserver) connectivityProvider.get();
        talbeVioImpl.adUnit = analyticsProvider.get();
        return talbeVioImpl;
    }
}
