/*
 * Reads the display-cutout insets from window insets. It uses the typed insets on API 30 and
 * later, the cutout's safe insets on API 28–29, and zeros on earlier versions.
 */
package app.display

import android.os.Build
import android.view.WindowInsets

fun android.view.WindowInsets.cutoutInsetsOf(): CutoutInsets =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val insets = getInsets(WindowInsets.Type.displayCutout())
        CutoutInsets(left = insets.left, top = insets.top, right = insets.right, bottom = insets.bottom)
    } else {
        // Below API 28 there is no cutout, and a window without a cutout also gives null. In both
        // cases every edge falls back to 0.
        val cutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) displayCutout else null
        CutoutInsets(
            left = cutout?.safeInsetLeft ?: 0,
            top = cutout?.safeInsetTop ?: 0,
            right = cutout?.safeInsetRight ?: 0,
            bottom = cutout?.safeInsetBottom ?: 0
        )
    }
