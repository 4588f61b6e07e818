package com.ixtenix.promo.news.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.promo.news.PlaceholderVisibilityListener

/**
 * The news dialog's placeholder: shown while it holds a view, gone when empty.
 */
class SoftViewPlaceholderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        setOnHierarchyChangeListener(PlaceholderVisibilityListener(this))
    }
}
