/*
 * Types the splash-screen full-screen ad apart from other full-screen ads.
 */
package activity.factory

import com.ixtenix.felis.ads.FullScreenAds

interface SplashAds : FullScreenAds
