/*
 * Adds to full-screen ads a setUp step that receives the ads component.
 */
package app.ads.inventory

import ads.AdsComponent
import com.ixtenix.felis.ads.FullScreenAds

interface FullScreenAdsComponent : FullScreenAds {
    fun setUp(component: AdsComponent)
}
