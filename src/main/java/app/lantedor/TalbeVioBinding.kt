package app.lantedor

import com.ixtenix.felis.ads.FullScreenAds

interface TalbeVioBinding : FullScreenAds {

    /**
     * Null whenever no ad unit is present.
     */
    val countryCode: String?
}
