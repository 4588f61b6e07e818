package app.ads

import com.ixtenix.felis.ads.FullScreenAds
import com.ixtenix.inventory.api.core.AdIconData

/**
 * Full-screen ads that also expose icon data.
 */
interface IconAds : FullScreenAds {
    /**
     * Null when no icon data is available.
     */
    val adIcons: List<AdIconData>?
}
