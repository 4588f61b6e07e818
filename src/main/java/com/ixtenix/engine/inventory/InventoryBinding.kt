/*
 * Declares the ad and promotion operations the engine calls: loading and showing interstitial and
 * rewarded ads, controlling the banner, and reporting native ad events by placement and rule. Two
 * nested groups cover the IxbeVan and SelsaNix screens.
 */
package com.ixtenix.engine.inventory

import android.content.res.Configuration

interface InventoryBinding {

    val ixbeVan: IxbeVanBinding
    val selsaNix: SelsaNixBinding
    val isAdsEnabled: Boolean

    fun loadInterstitialAd()
    fun loadRewardedAd()
    fun showInterstitialAd()
    fun showRewardedAd()

    var isBannerAdVisible: Boolean
    fun setBannerAdPosition(position: Int)

    /**
     * The native ad callbacks take nullable strings for placement, rule and outcome, so callers
     * may pass null for any of them.
     */
    fun onNativeAdShow(placement: String?, rule: String?)
    fun onNativeAdHide(placement: String?, rule: String?, success: String?)
    fun onNativeAdLoadFail(placement: String?, failReason: String?, rule: String?)
    fun onNativeAdClick(placement: String?, rule: String?)
    fun startFetchingNativeAd(placement: String?, rule: String?)

    interface IxbeVanBinding {
        fun openIxbeVan()
        fun closeIxbeVan()
        fun loadIxbeVan()
    }

    interface SelsaNixBinding {
        fun openTalbeVio()
        fun openTalbeVioOnPlacement(promoId: String)
        fun openAutoNews()
        fun initNews()
        fun closeNews()
        fun onBackPressed()
        fun onConfigurationChanged(newConfig: Configuration)
    }
}
