/*
 * Applies the shared system bar setup to an attached view and, below API 30, reapplies it on every
 * system UI visibility change.
 */
package dialog2

import android.app.Activity
import android.os.Build
import android.view.View

class ImmersiveController(val activity: Activity){

    lateinit var contentView: View

    fun attach(view: View) {
        // Assigned first, because the listener reads this lateinit field each time it fires.
        contentView = view
        SystemBarsUtils.applyToActivity(activity, contentView)

        val systemUiVisibilityChangeListener = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ImmersiveListener(
            this
        ) else null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            activity.window.decorView.setOnSystemUiVisibilityChangeListener(systemUiVisibilityChangeListener)
        }
    }

}
