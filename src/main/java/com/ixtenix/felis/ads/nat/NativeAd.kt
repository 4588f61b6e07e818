package com.ixtenix.felis.ads.nat

/**
 * This interface defines what a native ad should implement.
 */
interface NativeAd {
    /**
     * Only loading is declared; both callbacks default to no-ops.
     */
    fun load(onLoaded: () -> Unit = {}, onFailed: () -> Unit = {})
}
