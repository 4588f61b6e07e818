/*
 * Contract for something loaded with optional success and failure callbacks, shown inside a
 * ViewGroup, then hidden.
 */
package com.ixtenix.felis.ads.ixbevan

import android.view.ViewGroup

interface IxbeVan {
    fun load(onLoaded: () -> Unit = {}, onFailed: () -> Unit = {})
    fun show(group: ViewGroup, onShown: () -> Unit = {}, onHidden: () -> Unit = {})
    fun hide()
}
