/*
 * Zero-argument callback that runs one small task chosen by caseId, casting target to the type
 * that task needs. The tasks are pausing a MainActivity, reading a signature string resource,
 * reading the device boot count, probing for the Play Services advertising id class, and clearing
 * a binding's image. Each case returns its own value, or Unit for the last.
 */
package app.callbacks2

import android.os.Build
import android.provider.Settings
import app.devicetime.DeviceTimeImpl
import app.selsanix.SelsaNixBindingImpl
import app.signature.DefaultSignatureProvider
import app.compliance.core.AppLogger
import advertising2.GoogleAdvertisingIdProvider
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity

class ThunkFunction0 (
    @JvmField val caseId: Int,
    @JvmField val target: Any?,
) : () -> Any?  {

    override fun invoke(): Any? = when (caseId) {
        0 -> MainActivity.pauseActivitySuper(target as MainActivity)
        1 -> run {
            val provider = target as DefaultSignatureProvider
            val str = provider.context.getString(R.string.felis_signature_magic)
            // An empty resource string becomes null, so no signature is reported.
            return@run if (str.isNotEmpty()) str else null
        }
        2 -> run {
            val deviceTime = target as DeviceTimeImpl
            // Settings.Global.BOOT_COUNT exists only from API 24, so older devices return 0.
            return@run if (Build.VERSION.SDK_INT >= 24) {
                Settings.Global.getInt(deviceTime.context.contentResolver, Settings.Global.BOOT_COUNT)
            } else {
                0
            }
        }
        3 -> run {
            // The cast result is unused; the cast only checks the target type.
            target as GoogleAdvertisingIdProvider
            // Checks that the Play Services advertising id classes are available
            runCatching {
                AdvertisingIdClient.Info::class.java
            }.onFailure {
                val str = "Can't load Google advertising id implementation: ${it.message}"
                if (AppLogger.enabled) AppLogger.fileLogger.log(str)
            }.getOrNull()
        }
        else -> run {
            val binding = target as SelsaNixBindingImpl
            binding.updateTalbeVioImage(null)
            Unit
        }
    }
}
