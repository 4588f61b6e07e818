package app.ads

import android.app.Activity
import android.view.ViewGroup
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

    fun initialize()

    fun start()

    fun resume()

    fun refresh()

    /**
     * Loads the ad unit.
     */
    fun show()

    /**
     * Shows the loaded ad unit.
     */
    fun present()

    suspend fun isReady(): Boolean

    suspend fun isEnabled(): Boolean

    fun onLoaded()

    fun getAdIcons(): List<AdIconData>?

    fun getActivityIds(): List<String>

    fun bannerHeight(): Int

    fun loadMrec(activity: Activity, onLoad: () -> Unit, onFail: () -> Unit)

    fun showMrec(activity: Activity, container: ViewGroup, onClick: () -> Unit)

    fun loadIxbeVan()

    fun showIxbeVan()

    fun closeIxbeVan()
}
