/*
 * Makes a new IxbeVanAd on each get() from the app scope, the show controller and the activity.
 */
package ixbevan

import ads.AdsComponent
import android.app.Activity
import app.ads.AdShowController
import app.ixbevan.IxbeVanAd
import com.ixtenix.felis.ads.ixbevan.IxbeVan
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the dream bubble of the activity over the ad SDK's controller.
 */
class IxbeVanProvider(
    private val appScopeProvider: AdsComponent.AppScopeProvider,
    private val settingsProvider: Provider<AdShowController>,
    private val activityProvider: Provider<Activity>,
) : Factory<IxbeVan> {
    /**
     * The app scope provider's value is cast to CoroutineScope, so any other type throws at this
     * point.
     */
    override fun get(): IxbeVan =
        IxbeVanAd(appScopeProvider.get() as CoroutineScope, settingsProvider.get(), activityProvider.get())
}
