package com.ixtenix.felis.ads

import android.content.Context
import callback.Loader

/**
 * A full-screen ad unit: an implementation module found through ServiceLoader is first loaded with
 * the app context, then loads ads and shows them through the callbacks given.
 */
interface FullScreenAds : Loader<Context> {
    fun load(onLoad: () -> Unit, onFail: () -> Unit = {})

    /**
     * True when presentation was scheduled; the outcome arrives through the callbacks.
     */
    fun show(
        onShow: ((adId: String) -> Unit)?,
        onClose: (adId: String, rewarded: Boolean) -> Unit,
        onFail: (adId: String) -> Unit
    ): Boolean

    suspend fun isAvailable(): Boolean
}
