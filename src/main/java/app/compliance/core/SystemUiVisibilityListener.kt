/*
 * Hides the system bars again on each visibility change, using the holder's activity window and
 * contentView, which must already be set.
 */
package app.compliance.core

import android.view.View

internal class SystemUiVisibilityListener(
    private val holder: WebViewHolder
) : View.OnSystemUiVisibilityChangeListener {
    override fun onSystemUiVisibilityChange(visibility: Int) {
        val activity = holder.activity
        val contentView = holder.contentView
        WindowInsetsHelper.hideSystemBars(activity.window, contentView)
    }
}
