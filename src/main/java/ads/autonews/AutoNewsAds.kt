package ads.autonews

import com.ixtenix.felis.ads.FullScreenAds

/**
 * Marks auto-news ads; adds nothing beyond FullScreenAds.
 */
interface AutoNewsAds : FullScreenAds
