/*
 * Mode 0 builds a user-agent from the owner's app name, device model, bundle id and platform, plus
 * the literal "30.4.0", which matches EnvironmentInfo's default sdkVersion. Any other mode returns
 * the installer package name.
 */
package app.device

import android.os.Build

internal class UserAgentSupplier(private val owner: EnvironmentInfoImpl, private val mode: Int): () -> String {
    override fun invoke(): String = when {
        // 0 - userAgent
        mode == 0 -> "${owner.getAppName()}/${owner.getDeviceModel()} (${owner.getBundleId()}; ${owner.platform}; 30.4.0) (gzip)"
        // 1 - androidInstallerPackageName
        else -> runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                owner.context.packageManager.getInstallSourceInfo(owner.appId).installingPackageName
            } else {
                owner.context.packageManager.getInstallerPackageName(owner.appId)
            }
        }.getOrNull()?.takeIf { it.isNotEmpty() } ?: "unknown"
    }
}
