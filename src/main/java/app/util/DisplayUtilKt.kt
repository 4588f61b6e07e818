package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import reporting.ErrorReporter

/**
 * Uses Activity.display / WindowManager.defaultDisplay depending on SDK int.
 */
@Suppress("DEPRECATION")
@SuppressLint("ObsoleteSdkInt")
fun Activity.getDisplay2(): Display {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // try to use getDisplay() first
        display ?: run {
            ErrorReporter.recordException(DisplayUnavailableException())

            // fall back to the default display of the DisplayManager
            val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        }
    } else {
        // fall back to windowManager instead
        windowManager.defaultDisplay
    }
}

fun Display.getDisplaySize(): DisplaySize {
    val dm = DisplayMetrics()
    // Real metrics are not reduced by system bars, so this is the full panel size.
    getRealMetrics(dm)

    return DisplaySize(dm.widthPixels, dm.heightPixels)
}
