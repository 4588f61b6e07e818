package app.display

import android.os.Build
import android.view.WindowInsets

fun android.view.WindowInsets.cutoutInsetsOf(): CutoutInsets =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val insets = getInsets(WindowInsets.Type.displayCutout())
        CutoutInsets(left = insets.left, top = insets.top, right = insets.right, bottom = insets.bottom)
    } else {
        CutoutInsets(
            left = systemWindowInsetLeft,
            top = systemWindowInsetTop,
            right = systemWindowInsetRight,
            bottom = systemWindowInsetBottom
        )
    }
