/*
 * Builds an AutoNewsImpl on each get() call. The repository provider supplies the only constructor
 * argument, and the other ten dependencies are pulled from their providers and written straight
 * into the new object's fields. Most providers are typed loosely, so their values are cast as they
 * are read, and a provider returning the wrong type fails with ClassCastException at that point.
 * Nothing is cached here, so each call asks every provider again and returns a fresh instance.
 */
package ads.autonews;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import com.ixtenix.felis.core.config.Config;
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver;
import com.ixtenix.felis.core.session.Session;

import ads.AdsComponent;
import app.ads.AdShowController;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineDispatcher;
import app.device.EnvironmentInfo;

public final class AppContextProvider implements Factory {

    public final Provider<AutoNewsRepository> contextProvider;
    public final Provider<Activity> activityProvider;
    public final AdsComponent.ConfigProvider configProvider;
    public final AdsComponent.AdsSettingsProvider settingsProvider;
    public final AdsComponent.ServiceProvider observerProvider;
    public final AdsComponent.AppScopeProvider sessionProvider;
    public final AdsComponent.CoroutineScopeProvider coroutineScopeProvider;
    public final Factory lifecycleProvider;
    public final AdsComponent.SessionProvider sessionStoreProvider;
    public final AdsComponent.ConnectivityProvider connectivityObserverProvider;
    public final Provider<AdShowController> adsProvider;

    /**
     * Only stores the providers; none of them is called until get(), so their order of creation
     * does not matter here.
     */
    public AppContextProvider(
            Provider<AutoNewsRepository> contextProvider,
            Provider<Activity> activityProvider,
            AdsComponent.ConfigProvider configProvider,
            AdsComponent.AdsSettingsProvider settingsProvider,
            AdsComponent.ServiceProvider observerProvider,
            AdsComponent.AppScopeProvider sessionProvider,
            AdsComponent.CoroutineScopeProvider coroutineScopeProvider,
            Factory lifecycleProvider,
            AdsComponent.SessionProvider sessionStoreProvider,
            AdsComponent.ConnectivityProvider connectivityObserverProvider,
            Provider<AdShowController> adsProvider) {
        this.contextProvider = contextProvider;
        this.activityProvider = activityProvider;
        this.configProvider = configProvider;
        this.settingsProvider = settingsProvider;
        this.observerProvider = observerProvider;
        this.sessionProvider = sessionProvider;
        this.coroutineScopeProvider = coroutineScopeProvider;
        this.lifecycleProvider = lifecycleProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.connectivityObserverProvider = connectivityObserverProvider;
        this.adsProvider = adsProvider;
    }

    @Override // di.Factory
    public Object get() {
        AutoNewsRepository repository = contextProvider.get();
        // The repository is fetched first because it is needed to construct the object; every
        // other dependency is assigned after the object exists.
        AutoNewsImpl autoNewsImpl = new AutoNewsImpl(repository);
        autoNewsImpl.activity = activityProvider.get();
        autoNewsImpl.config = (Config) configProvider.get();
        autoNewsImpl.dataStore = (EnvironmentInfo) settingsProvider.get();
        // The two scopes are read through each provider's component field rather than through
        // get(), so that field must already be set when this runs.
        autoNewsImpl.defaultScope = observerProvider.component.getDefaultScope();
        autoNewsImpl.mainScope = sessionProvider.component.getMainScope();
        autoNewsImpl.mainDispatcher = (CoroutineDispatcher) coroutineScopeProvider.get();
        autoNewsImpl.lifecycle = (Lifecycle) lifecycleProvider.get();
        autoNewsImpl.session = (Session) sessionStoreProvider.get();
        autoNewsImpl.connectivityObserver = (ConnectivityObserver) connectivityObserverProvider.get();
        autoNewsImpl.adUnit = adsProvider.get();
        return autoNewsImpl;
    }
}
