/*
 * Holds bitmap defaults computed once when the object initializes. The config is HARDWARE on
 * Android O and later and ARGB_8888 before, plus options built by s_2.a_2().c().
 */
package imaging

import android.graphics.Bitmap
import android.os.Build
import bitter.jnibridge.c_2
import ck.s_2

object ImageDefaults {

    @JvmField
    val defaultConfig: Bitmap.Config

    @JvmField
    val defaultOptions: s_2

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap.Config.ARGB_8888
            // c_2.c() is called only on Android O and later, before defaultConfig is assigned.
            c_2.c()
        } else {
            Bitmap.Config.ARGB_8888
        }

        defaultConfig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap.Config.HARDWARE
        } else {
            /*
             * On older OS versions we default to ARGB_8888.
             */
            Bitmap.Config.ARGB_8888
        }
        defaultOptions = s_2.a_2().c()
    }
}
