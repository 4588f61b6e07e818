package app.config2

import analytics3.BaseAnalytics
import analytics4.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config3.ConfigResult
import app.config3.ConfigRoot
import app.config3.PendingRefreshReason
import app.module.MoshiProvider
import com.ixtenix.felis.core.config.RemoteConfigRepository
import com.ixtenix.felis.core.config.dto.RemoteConfigData

/** Records the events logged through it. */
class RecordingAnalytics(private val firebaseId: String? = null) : BaseAnalytics {
    val events = mutableListOf<AnalyticsEvent>()
    override fun getFirebaseInstanceId(): String? = firebaseId
    override fun logEventIfActive(event: AnalyticsEvent) { events += event }
    override fun isGroupEnabled(groupId: String): Boolean? = true
    override fun logEvent(event: AnalyticsEvent) { events += event }
    override fun logTrackerEvent(event: analytics5.AnalyticsEvent) = Unit
    override fun setTrackingEnabled(ready: Boolean) = Unit
    override fun logEvents(eventArray: Array<out ByteArray>) = Unit
    override fun logSerializedEvent(event: ByteArray) = Unit
}

/** The config repository reduced to a held config and state, for tests of a rule on a given config. */
class HeldConfigRepository(var config: ConfigRoot?) : RemoteConfigRepository {
    val state = MutableLiveData<ConfigResult>()
    val refreshes = mutableListOf<PendingRefreshReason?>()
    override fun getStateFlow(): LiveData<ConfigResult> = state
    override suspend fun getConfig(): ConfigRoot? = config
    override suspend fun getRawData(): String? = config?.toString()
    override fun refresh(pendingRefreshReason: PendingRefreshReason?) { refreshes += pendingRefreshReason }
}

fun parseConfig(json: String): ConfigRoot = MoshiProvider().get().adapter(RemoteConfigData::class.java).fromJson(json)!!.toConfigRoot()
