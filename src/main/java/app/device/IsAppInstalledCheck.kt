package app.device

import android.content.pm.PackageManager
import app.util.getPackageInfoCompat

/**
 * Checks whether the app with the given package name is installed
 */
internal class IsAppInstalledCheck(
    private val provider: InstalledAppsProviderImpl,
    private val packageName: String
) {

    suspend operator fun invoke(): Boolean {
        // Any exception from the lookup, not only NameNotFoundException, reports the package as
        // not installed.
        return kotlin.runCatching {
            val packageManager: PackageManager = provider.context.packageManager
            packageManager.getPackageInfoCompat(packageName, PackageManager.GET_ACTIVITIES)
        }.isSuccess
    }
}
