/*
 * Declares interstitial ads as a kind of full-screen ads, with no members of their own.
 */
package ads2

import com.ixtenix.felis.ads.FullScreenAds

public interface InterstitialAds : FullScreenAds
