/*
 * Implements Config by delegating to a RemoteConfigRepository: loading, refreshing and state come
 * straight from it, and each section getter reads one field of the repository's current config.
 * observeConfig turns any suspend getter into LiveData that reruns it on every repository state
 * change after the first load.
 */
package app.config2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.config3.ConfigResult
import app.config3.PendingRefreshReason
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.config.RemoteConfigRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfigImpl(
    private val repository: RemoteConfigRepository,
    internal val scope: CoroutineScope
) : Config {
    
    override suspend fun loadConfig() = repository.getRawData()
    override fun refresh(reason: PendingRefreshReason?) = repository.refresh(reason)
    override fun getConfigState(): LiveData<ConfigResult> = repository.getStateFlow()

    /**
     * Each section getter yields null when the repository has no config, through the safe call.
     */
    override suspend fun getVideoGallery() = repository.getConfig()?.videoGallery
    override suspend fun getDeviceInfo() = repository.getConfig()?.deviceInfo
    override suspend fun getUserSupport() = repository.getConfig()?.userSupport
    override suspend fun getExternalApps() = repository.getConfig()?.externalApps
    override suspend fun getUser() = repository.getConfig()?.user
    override suspend fun getGeneral() = repository.getConfig()?.general
    override suspend fun getConfigVersion() = repository.getConfig()?.timeStamp

    override suspend fun getConnectivityTest() = repository.getConfig()?.connectivityTest
    override suspend fun getAds() = repository.getConfig()?.ads
    override suspend fun getAnalytics() = repository.getConfig()?.analytics

    override fun <T> observeConfig(getter: suspend (Config) -> T): MediatorLiveData<T> {
        val liveData = MediatorLiveData<T>()
        // State changes are ignored until the initial value has been loaded
        var isFirstLoad = true

        val mainLiveData = repository.getStateFlow()
        liveData.addSource(mainLiveData) {
            // State emissions arriving before the launched first load finishes are dropped;
            // afterwards each emission reruns the getter in scope.
            if (!isFirstLoad) {
                scope.launch { liveData.value = getter(this@ConfigImpl) }
            }
        }

        scope.launch {
            liveData.value = getter(this@ConfigImpl)
            // Cleared only after the first value is set, so a state change during that load starts
            // no second getter.
            isFirstLoad = false
        }
        return liveData
    }
}
