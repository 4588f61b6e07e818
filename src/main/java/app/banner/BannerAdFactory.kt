/*
 * Creates banner ads tied to the activity and engine binding given at construction. Each create
 * call returns a new BannerAd, and adType is always BANNER.
 */
package app.banner

import adapter.BannerAdApi
import adtype.AdType
import androidx.fragment.app.FragmentActivity
import com.ixtenix.engine.EngineBinding

class BannerAdFactory(
    private val fragmentActivity: FragmentActivity,
    private val engineBinding: EngineBinding,
) {

    val adType: AdType = AdType.BANNER

    fun create(
        placements: Map<*, *>,
        payload: Map<*, *>,
        isAdaptive: Boolean
    ): BannerAdApi =
        BannerAd(fragmentActivity, engineBinding)
}
