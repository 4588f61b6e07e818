package com.ixtenix.felis.core.config

import analytics3.BaseAnalytics
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config2.LoadConfigCoroutine
import app.config2.RemoteConfigCache
import app.config2.RemoteConfigNetworkClient
import app.config2.SaveRefreshReasonCoroutine
import app.config2.toConfigRoot
import app.config3.ConfigResult
import app.config3.ConfigRoot
import app.config3.PendingRefreshReason
import app.device.EnvironmentInfo
import com.ixtenix.felis.core.config.dto.RemoteConfigData
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.squareup.moshi.JsonDataException
import dagger.Lazy
import injection.JsonSerializer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import uid.UidRetriever

/**
 * Holds the remote config: the cached one first, then each fetched one. [scope] must run on the
 * main thread, since the loads set [loadState] there; parsing runs on [dispatcher].
 */
internal class RemoteConfigRepositoryImpl(
    internal val fetcher: RemoteConfigNetworkClient,
    internal val cache: RemoteConfigCache,
    private val jsonParser: JsonSerializer,
    internal val environmentInfo: EnvironmentInfo,
    internal val analytics: Lazy<BaseAnalytics>,
    private val uidRetriever: Lazy<UidRetriever>,
    connectivityObserver: ConnectivityObserver,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
) : RemoteConfigRepository {

    internal val metadata get() = cache.metadata
    internal val loadState = MutableLiveData<ConfigResult>()
    internal var configJson: String? = null
    internal var config: ConfigRoot? = null

    private val initialized = CompletableDeferred<Unit>()
    // One load at a time, so a refresh asked during a fetch runs after it.
    private val loadLock = Mutex()

    init {
        scope.launch {
            configJson = cache.load()
            config = configJson?.let { runCatching { parseResponse(it) }.getOrNull() }
            // A cached config that no longer parses counts as none, so it is fetched again.
            if (config == null) configJson = null
            initialized.complete(Unit)
            if (config != null) loadState.value = ConfigResult.Success
            load()
        }
        connectivityObserver.addListener(object : ConnectivityObserver.OnNetworkAvailableListener {
            override fun onNetworkAvailable() = CheckPendingRefreshCoroutine(this@RemoteConfigRepositoryImpl)()
        })
    }

    internal suspend fun awaitInitialization() = initialized.await()

    internal suspend fun loadCurrentConfig(): ConfigRoot? {
        awaitInitialization()
        return config
    }

    internal suspend fun parseResponse(body: String): ConfigRoot = withContext(dispatcher) {
        jsonParser.fromJson(RemoteConfigData::class.java, body)?.toConfigRoot()
            ?: throw JsonDataException("Empty remote config")
    }

    /**
     * A config carrying another generated uid was made for that uid: the uid is taken over and
     * the config fetched again with it.
     */
    internal suspend fun handleUidOverride(config: ConfigRoot): Boolean {
        val generatedUid = config.generatedUid ?: return false
        val retriever = uidRetriever.get()
        if (generatedUid == retriever.uid) return false
        retriever.setUid(generatedUid)
        metadata.setForceRefresh(true)
        refresh()
        return true
    }

    private suspend fun load() = loadLock.withLock { LoadConfigCoroutine(this)(scope) }

    override fun getStateFlow(): LiveData<ConfigResult> = loadState

    override suspend fun getConfig(): ConfigRoot? = loadCurrentConfig()

    override suspend fun getRawData(): String? {
        awaitInitialization()
        return configJson
    }

    /**
     * A given reason goes to the head of the pending list, so the request it causes sends it.
     */
    override fun refresh(pendingRefreshReason: PendingRefreshReason?) {
        scope.launch {
            SaveRefreshReasonCoroutine(this@RemoteConfigRepositoryImpl, pendingRefreshReason, true)(this)
            load()
        }
    }
}
