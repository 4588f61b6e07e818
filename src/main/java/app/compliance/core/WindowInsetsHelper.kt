package app.compliance.core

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

internal object WindowInsetsHelper {
    fun hideSystemBars(window: Window, contentView: View) {
        h1_2.a(window, false)
        val insetsController = f0_2(contentView)
        // Each API range gets its own controller: 30 and above, 26 to 29, and below 26.
        val controller: g1_2 = if (Build.VERSION.SDK_INT >= 30) {
            y1_2(window, insetsController)
        } else if (Build.VERSION.SDK_INT >= 26) {
            x1_2(window, insetsController)
        } else {
            w1_2(window, insetsController)
        }
        controller.run {
            m(WindowInsetsCompat.Type.systemBars())
            p()
        }
    }
}
