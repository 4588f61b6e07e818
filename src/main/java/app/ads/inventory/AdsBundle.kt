/*
 * Groups one banner, one interstitial and one medium-rectangle ad into a single value that also
 * serves as an ad-inventory observer.
 */
package app.ads.inventory

import app.session.SessionInterstitialAds as InterstitialAd
import com.ixtenix.felis.ads.banner.Banner
import com.ixtenix.felis.ads.mrec.MediumRectangle

internal class AdsBundle(
    val banner: Banner,
    val interstitial: InterstitialAd,
    val mediumRectangle: MediumRectangle
) : AdInventory.AdInventoryObserver
