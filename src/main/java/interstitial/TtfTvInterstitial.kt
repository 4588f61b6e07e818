package interstitial

import app.ads.inventory.FullScreenAdsComponent
import app.session.SessionInterstitialAds

/**
 * The interstitial unit of the TV screen, set up with the other full-screen formats of the activity.
 */
interface TtfTvInterstitial : SessionInterstitialAds, FullScreenAdsComponent
