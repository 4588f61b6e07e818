package app.config2

import com.ixtenix.felis.core.networking.cache.StorageCache
import app.components.Components
import app.discovery.HostnameSelector
import app.device.EnvironmentInfo
import app.lazy.LogUtils
import org.slf4j.Logger
import dagger.Lazy

class RemoteConfigCache(
    val cache: StorageCache,
    val metadata: RemoteConfigStorage,
    val environmentInfo: Lazy<EnvironmentInfo>,
    val serviceDiscovery: Lazy<HostnameSelector>
) {

    val logger: Logger = LogUtils.getLogger()

    /**
     * Clears the cached config, its metadata and the service discovery data when the running
     * build differs from the stored one.
     *
     * @return `true` if the build changed and the caches were cleared; `false` otherwise.
     */
    suspend fun handleUpgrade(): Boolean {
        val currentBuildVersion = environmentInfo.get().appVersionCode
        val storedBuildVersion = metadata.buildVersion()

        return if (currentBuildVersion != storedBuildVersion) {
            cache.clear()
            metadata.clear()
            serviceDiscovery.get().clear()
            true
        } else {
            false
        }
    }

    /**
     * Reads the cached remote config JSON.
     *
     * @return the cached response body, or `null` if nothing is cached, the build changed or
     *         reading failed.
     */
    suspend fun load(): String? {
        val components = Components.registered
        // "== true" counts a null answer as no refresh needed. The force flag is set before the
        // upgrade check and the read.
        if (components != null && components.any { it.requiresConfigRefresh() == true }) {
            metadata.setForceRefresh(true)
        }

        // Any exception from the upgrade check or the read becomes null. The inner return null
        // exits load itself.
        return runCatching {
            if (handleUpgrade()) {
                return null
            }
            cache.getEntry("remoteConfig")?.read()
        }.getOrNull()
    }
}
