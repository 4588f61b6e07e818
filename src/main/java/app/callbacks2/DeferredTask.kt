/*
 * Wraps one of two deferred startup jobs as a no-argument function chosen by a private type code.
 * The MainActivity constructor stores 0, so invoke builds an engine session from the activity and
 * its saved state. The ad-inventory constructor stores 1, so invoke initializes the inventory's ad
 * controller. Context and params are cast back to the types matching the code, so only the two
 * public constructors pair them correctly.
 */
package app.callbacks2

import android.os.Bundle
import app.ads.AdShowController
import app.ads.inventory.AdInventoryImpl
import app.lazy.LogUtils
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import org.slf4j.MarkerFactory

class DeferredTask private constructor(private val type: Int, private val context: Any, private val params: Any?) : () -> Any? {

    constructor(mainActivity: MainActivity, savedState: Bundle?) : this(0, mainActivity, savedState)

    /**
     * Only the inventory and the factory list are kept; enabled and fresh are dropped.
     */
    constructor(adInventoryImpl: AdInventoryImpl, enabled: Boolean, fresh: Boolean, adProviderProxyFactories: List<*>) : this(1, adInventoryImpl, adProviderProxyFactories)

    override fun invoke(): Any? {
        when {
            type == 0 -> {
                return MainActivity.createEngineSession(
                    context as MainActivity,
                    params as Bundle?
                )
            }
            else -> {
                val adShowController: AdShowController? = (context as AdInventoryImpl).adController
                adShowController?.let {
                    val resources = context.activity.resources
                    val offlineBanners = ArrayList<Int>()
                    // Resolve banner names to drawable ids, skipping unknown ones
                    for (name in resources.getStringArray(R.array.felis_ads_offline_banners)) {
                        val identifier = resources.getIdentifier(name, "drawable", context.activity.packageName)
                        if (identifier != 0) {
                            offlineBanners.add(identifier)
                        }
                    }
                    val smartBannerEnabled =
                        context.activity.resources.getBoolean(R.bool.felis_ads_smart_banner_enabled)
                    val thirdPartyAnalyticsLogging =
                        context.activity.resources.getBoolean(R.bool.felis_third_party_analytics_logging)
                    val logger = LogUtils.getLogger()
                    val marker = MarkerFactory.getMarker("Inventory")
                    offlineBanners.toString()
                    params.toString()
                    context.activity.applicationContext
                    // The controller is initialized before it is returned; with no controller,
                    // invoke returns null and nothing is initialized.
                    it.initialize()
                    return it
                }
                return null
            }
        }
    }
}
