/*
 * Mode 0 returns the app's version name. Any other mode returns the absolute path of a fixed-name
 * subdirectory of the app's internal files directory, creating it when needed.
 */
package app.device

import android.content.pm.PackageManager
import app.util.getPackageInfoCompat
import org.slf4j.MarkerFactory
import java.io.File

internal class VersionNameAndDirSupplier(private val owner: EnvironmentInfoImpl, private val mode: Int): () -> String {
    override fun invoke(): String = when {
        // 0 - appVersionName
        mode == 0 -> try {
            // The package is looked up by owner.appId. A missing versionName or package gives
            // an empty string.
            owner.context.packageManager.getPackageInfoCompat(
                owner.appId
            ).versionName
                ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            owner.logger.warn(MarkerFactory.getMarker("EnvironmentInfo"), "Could not read app version name", e)
            ""
        }
        // 1 - internalStoragePath
        else ->  {
            val outfitDir = File(owner.context.filesDir, ".outfit7")
            // The result of mkdirs is ignored, so the path is returned whether the directory
            // already existed, was created or could not be created.
            outfitDir.mkdirs()
            outfitDir.absolutePath
        }
    }
}
