package app.ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixtenix.felis.ads.banner.Banner
import app.ads.inventory.FullScreenAdsBase
import com.ixtenix.inventory.api.core.AdIconData

/**
 * The ad SDK's controller, found through ServiceLoader. One instance serves every ad unit of an
 * activity: full-screen units, banner, MREC, native ad, icon ads and the ixbeVan bubble.
 */
interface AdShowController {
    /**
     * Country code the SDK serves ads for, or null when it is not known yet.
     */
    val countryCode: String?

    /**
     * Button image of the loaded manual news, or null when none is loaded.
     */
    val image: String?

    fun initialize()

    fun start()

    fun resume()

    fun refresh()

    /**
     * Loads the ad unit; the outcome is reported later through the callback.
     */
    fun show(callback: FullScreenAdsBase.ShowAdAfterLoadCallback)

    /**
     * Shows the loaded ad unit; shown, dismissed or failed is reported later through the callback.
     */
    fun present(callback: FullScreenAdsBase.ShowAdCallback)

    suspend fun isReady(): Boolean

    suspend fun isEnabled(): Boolean

    fun onLoaded()

    fun getAdIcons(): List<AdIconData>?

    fun getActivityIds(): List<String>

    fun bannerHeight(): Int

    fun loadMrec(activity: Activity, onLoad: () -> Unit, onFail: () -> Unit)

    fun showMrec(activity: Activity, container: ViewGroup, onClick: () -> Unit)

    /**
     * Shows the unit's banner in the given frame, placed at the given edge of the screen.
     */
    fun showBanner(activity: Activity, container: FrameLayout, position: Banner.Position?, onClick: () -> Unit)

    fun hideBanner()

    fun loadIxbeVan()

    fun showIxbeVan()

    fun closeIxbeVan()
}
