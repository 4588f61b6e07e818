/*
 * Configures a window's system bars from a store group string resource. When the resource equals
 * the literal, the decor keeps fitting system windows. Otherwise, content draws edge to edge and
 * the system bars are hidden.
 */
package dialog2

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.ixtenix.coloring.R

object SystemBarsUtils {

    @JvmStatic
    fun applyToActivity(activity: Activity, contentView: View) {
        val window = activity.window
        applyToWindow(window, contentView)
    }

    @JvmStatic
    fun applyToWindow(window: Window, contentView: View) {
        val context = window.context
        val isGpaStore = context.getString(R.string.felis_app_store_group) == "googleplayauto"
        if (isGpaStore) {
            WindowCompat.setDecorFitsSystemWindows(window, true)
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // The library picks the implementation by API level.
            val windowInsetsX = WindowCompat.getInsetsController(window, contentView)
            windowInsetsX.hide(WindowInsetsCompat.Type.systemBars())
            // Swiping reveals the bars only transiently, so they hide again without another call
            // here.
            windowInsetsX.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}
