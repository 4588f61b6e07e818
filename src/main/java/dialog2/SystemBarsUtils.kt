package dialog2

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.f0_2
import androidx.core.view.g1_2
import androidx.core.view.h1_2
import androidx.core.view.w1_2
import androidx.core.view.x1_2
import androidx.core.view.y1_2
import com.ixtenix.coloring.R

object SystemBarsUtils {

    @JvmStatic
    fun applyToActivity(activity: Activity, contentView: View) {
        // Both entry points end in applyToWindow.
        val window = activity.window
        applyToWindow(window, contentView)
    }

    @JvmStatic
    fun applyToWindow(window: Window, contentView: View) {
        val context = window.context
        val isGpaStore = context.getString(R.string.felis_app_store_group) == "googleplayauto"
        // A matching store group skips the whole insets-controller path below.
        if (isGpaStore) {
            h1_2.a(window, true)
        } else {
            h1_2.a(window, false)
            val windowInsetsController = f0_2(contentView)
            // The implementation is picked by API level: 30 and up, 26 to 29, or below 26.
            val windowInsetsX: g1_2 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                y1_2(window, windowInsetsController)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                x1_2(window, windowInsetsController)
            } else {
                w1_2(window, windowInsetsController)
            }
            // The systemBars mask covers the status and navigation bars together.
            windowInsetsX.m(WindowInsetsCompat.Type.systemBars())
            windowInsetsX.p()
        }
    }
}
