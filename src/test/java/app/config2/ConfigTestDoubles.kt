package app.config2

import analytics3.BaseAnalytics
import analytics4.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config3.ConfigResult
import app.config3.ConfigRoot
import app.config3.PendingRefreshReason
import com.ixtenix.felis.core.config.RemoteConfigRepository
import com.ixtenix.felis.core.config.dto.RemoteConfigData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import injection.StringList

/** Records the events logged through it. */
class RecordingAnalytics : BaseAnalytics {
    val events = mutableListOf<AnalyticsEvent>()
    override fun getFirebaseInstanceId(): String? = null
    override fun logEventIfActive(event: AnalyticsEvent) { events += event }
    override fun isGroupEnabled(groupId: String): Boolean? = true
    override fun logEvent(event: AnalyticsEvent) { events += event }
    override fun logTrackerEvent(event: analytics5.AnalyticsEvent) = Unit
    override fun setTrackingEnabled(ready: Boolean) = Unit
    override fun logEvents(eventArray: Array<out ByteArray>) = Unit
    override fun logSerializedEvent(event: ByteArray) = Unit
}

/** The config repository reduced to a held config and state; the remote fetch is not in the build yet. */
class HeldConfigRepository(var config: ConfigRoot?) : RemoteConfigRepository {
    val state = MutableLiveData<ConfigResult>()
    val refreshes = mutableListOf<PendingRefreshReason?>()
    override fun getStateFlow(): LiveData<ConfigResult> = state
    override suspend fun getConfig(): ConfigRoot? = config
    override suspend fun getRawData(): String? = config?.toString()
    override fun refresh(pendingRefreshReason: PendingRefreshReason?) { refreshes += pendingRefreshReason }
}

/** Moshi as the app builds it for the config: StringList is read from an array of strings. */
val configMoshi: Moshi = Moshi.Builder().add(StringList::class.java, object : JsonAdapter<StringList>() {
    override fun fromJson(reader: JsonReader): StringList = StringList().apply {
        reader.beginArray(); while (reader.hasNext()) add(reader.nextString()); reader.endArray()
    }
    override fun toJson(writer: JsonWriter, value: StringList?) = throw UnsupportedOperationException()
}.nullSafe()).build()

fun parseConfig(json: String): ConfigRoot = configMoshi.adapter(RemoteConfigData::class.java).fromJson(json)!!.toConfigRoot()
