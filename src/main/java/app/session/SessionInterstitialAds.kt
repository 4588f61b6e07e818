package app.session

import com.ixtenix.felis.ads.FullScreenAds

/**
 * Marker type for the session interstitial unit; it adds nothing beyond FullScreenAds.
 */
interface SessionInterstitialAds : FullScreenAds
