/*
 * Builds a new IconFullScreenAd on each get() and fills its properties from the injected
 * providers. Most providers return untyped values, so each value is cast to the property's type,
 * and nothing is cached between calls.
 */
package iconads

import ads.AdsComponent
import android.app.Activity
import androidx.lifecycle.Lifecycle
import app.ads.AdShowController
import app.ads.IconAds
import app.ads.IconFullScreenAd
import app.device.EnvironmentInfo
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.session.Session
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Builds a new game-wall icon ad unit on every get(), its fields filled from the providers the same
 * way as the other full-screen units.
 */
class IconAdsProvider(
    private val activityProvider: Provider<Activity>,
    private val configProvider: AdsComponent.ConfigProvider,
    private val adsSettingsProvider: AdsComponent.AdsSettingsProvider,
    private val serviceProvider: AdsComponent.ServiceProvider,
    private val appScopeProvider: AdsComponent.AppScopeProvider,
    private val coroutineScopeProvider: AdsComponent.CoroutineScopeProvider,
    private val lifecycleProvider: Provider<*>,
    private val sessionProvider: AdsComponent.SessionProvider,
    private val connectivityProvider: AdsComponent.ConnectivityProvider,
    private val settingsProvider: Provider<AdShowController>,
) : Factory<IconAds> {
    /**
     * Every property is set inside apply before the ad is returned, so callers never see a partly
     * filled unit.
     */
    override fun get(): IconAds = IconFullScreenAd().apply {
        activity = activityProvider.get()
        // These casts are checked only when get() runs. A provider that returns the wrong type
        // makes get() throw ClassCastException.
        config = configProvider.get() as Config
        dataStore = adsSettingsProvider.get() as EnvironmentInfo
        defaultScope = serviceProvider.get() as CoroutineScope
        mainScope = appScopeProvider.get() as CoroutineScope
        // mainDispatcher is filled from coroutineScopeProvider, and the value must be a
        // CoroutineDispatcher.
        mainDispatcher = coroutineScopeProvider.get() as CoroutineDispatcher
        lifecycle = lifecycleProvider.get() as Lifecycle
        session = sessionProvider.get() as Session
        connectivityObserver = connectivityProvider.get() as ConnectivityObserver
        // settingsProvider is typed as Provider<AdShowController>, so this is the only value
        // assigned without a cast.
        adUnit = settingsProvider.get()
    }
}
