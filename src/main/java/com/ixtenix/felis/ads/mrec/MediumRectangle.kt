/*
 * Contract to load with optional callbacks, then show inside a ViewGroup.
 */
package com.ixtenix.felis.ads.mrec

import android.view.ViewGroup

interface MediumRectangle {
    fun load(onLoaded: () -> Unit = {}, onFailed: () -> Unit = {})
    fun show(group: ViewGroup, onShown: () -> Unit = {})
}
