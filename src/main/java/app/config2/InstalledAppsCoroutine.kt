/*
 * Builds the installed-app list on the given dispatcher. It takes every package from the provider
 * with its build name, then adds each config-listed app that has a signature, with null build
 * info. A package can appear twice, once with its build name and once from configApps.
 */
package app.config2

import android.content.pm.PackageManager
import app.config3.ExternalApp
import com.ixtenix.felis.core.config.dto.InstalledAppData
import kotlinx.coroutines.withContext
import org.slf4j.MarkerFactory

internal suspend fun RemoteConfigInstalledApps.getApps(configApps: List<ExternalApp>): List<InstalledAppData> =
    withContext(dispatcher) {
        val data = ArrayList<InstalledAppData>()

        val installedApps = installedAppsProvider.getInstalledApps(true)
        val installedPackages = installedApps.map { it.packageName }
        var marker = MarkerFactory.getMarker("RemoteConfig")
        logger.info(
            marker, "Installed packages: $installedPackages"
        )
        for (packageName in installedPackages) {
            // A package whose build-name lookup throws NameNotFoundException is logged and left
            // out, and the loop goes on with the rest.
            try {
                val info = installedAppsProvider.getBuildName(packageName)
                data.add(InstalledAppData(packageName, info))
            } catch (e: PackageManager.NameNotFoundException) {
                marker = MarkerFactory.getMarker("RemoteConfig")
                logger.error(
                    marker,
                    "Package not found"
                )
            }
        }
        // Apps whose signature lookup returns null are left out. The rest are added without
        // checking whether the installed scan already listed them.
        configApps.forEach {
            val signatures = installedAppsProvider.getPackageSignature(it.packageName)
            if (signatures != null) {
                data.add(InstalledAppData(it.packageName, null))
            }
        }
        data
    }
