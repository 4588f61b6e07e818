/*
 * Full-screen ad component that also exposes a nullable list of ad icons.
 */
package app.ads

import app.ads.inventory.FullScreenAdsComponent
import com.ixtenix.inventory.api.core.AdIconData

interface IconAds : FullScreenAdsComponent {
    val adIcons: List<AdIconData>?
}
