/*
 * Mode 0 returns the app's version code as a Long, and any other mode returns the primary system
 * Locale; both are typed Any, so callers must cast. The version code comes from longVersionCode on
 * API 28 and up and from the int versionCode below that. Any exception is logged and replaced by
 * 1.
 */
package app.device

import android.content.res.Resources
import android.os.Build
import androidx.core.os.ConfigurationCompat
import app.util.getPackageInfoCompat
import org.slf4j.MarkerFactory
import java.util.Locale

internal class VersionCodeAndLocaleSupplier(private val owner: EnvironmentInfoImpl, private val mode: Int): () -> Any {
    override fun invoke(): Any = when {
        // 0 - appVersionCode
        mode == 0 && Build.VERSION.SDK_INT >= 28 -> try {
            owner.context.packageManager.getPackageInfoCompat(
                owner.context.packageName
            ).longVersionCode
        } catch (e: Exception) {
            owner.logger.warn(MarkerFactory.getMarker("EnvironmentInfo"), "Could not read app version code", e)
            1L
        }
        mode == 0 -> try {
            owner.context.packageManager.getPackageInfoCompat(
                owner.context.packageName
            ).versionCode.toLong()
        } catch (e: Exception) {
            owner.logger.warn(MarkerFactory.getMarker("EnvironmentInfo"), "Could not read app version code", e)
            1L
        }
        // 1 - locale
        else -> {
            // Resources.getSystem() gives the system configuration, not the app's own resources.
            val locales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
            // An empty list falls back to Locale.getDefault() with a warning, and a null first
            // entry throws IllegalStateException.
            if (locales.isEmpty) {
                owner.logger.warn(MarkerFactory.getMarker("EnvironmentInfo"), "No system locales, using default locale")
                Locale.getDefault()
            } else {
                locales[0] ?: throw IllegalStateException("Empty locale")
            }
        }
    }
}
