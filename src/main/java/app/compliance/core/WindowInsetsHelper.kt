package app.compliance.core

import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

internal object WindowInsetsHelper {
    fun hideSystemBars(window: Window, contentView: View) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The compat controller picks its implementation by API level: 30 and above, 26 to 29,
        // and below 26.
        val controller = WindowInsetsControllerCompat(window, contentView)
        controller.run {
            hide(WindowInsetsCompat.Type.systemBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}
