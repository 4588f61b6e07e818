package com.ixtenix.promo.news.ui.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The news pager: a ViewPager whose swiping can be switched off, leaving page changes to the
 * arrows.
 */
class NewsViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var swipable = true

    fun setViewPagerSwipable(swipable: Boolean) {
        this.swipable = swipable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = swipable && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = swipable && super.onTouchEvent(ev)
}
