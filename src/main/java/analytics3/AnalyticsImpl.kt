/*
 * Takes analytics events from callers and queues them on one channel. A single collector launched
 * by start passes each queued action to the current listener. Serialized byte events are parsed
 * from JSON into AnalyticsEvent before they join the same queue. Tracker events skip the queue and
 * go straight to every external tracker, and keyed ones also advance a stored video count. Call
 * start before any method that reads externalTrackerList.
 */
package analytics3

import analytics4.AnalyticsEvent
import analytics5.AnalyticsEventType
import analytics5.AnalyticsEvent as TrackerEvent
import analytics6.AnalyticsCallback
import app.lazy.LogUtils
import appservices.ExternalAnalyticsTracker
import appservices.ExternalTrackerRepository
import com.ixtenix.felis.core.analytics.LegacyAnalyticsEventJson
import com.ixtenix.felis.core.analytics.tracker.external.ExternalTrackerId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.util.Locale
import org.slf4j.MarkerFactory

class AnalyticsImpl(
    private val legacyMapper: LegacyEventMapper,
    private val defaultScope: CoroutineScope,
    private val externalTrackerRepository: ExternalTrackerRepository,
) : Analytics {

    /**
     * Unlimited capacity means send never suspends, so events queued before start, or while the
     * listener is slow, wait in the buffer instead of blocking.
     */
    private val eventChannel = Channel<EventAction>(Channel.UNLIMITED)
    private val logger = LogUtils.getLogger()

    /**
     * The collector reads this field on each event, so it always uses the latest value. While it
     * is null, dequeued events are dropped.
     */
    private var listener: AnalyticsCallback? = null
    /**
     * Assigned only in start. Reading it before then throws, which affects getFirebaseInstanceId,
     * logTrackerEvent and setTrackingEnabled.
     */
    private lateinit var externalTrackerList: List<ExternalAnalyticsTracker>

    override fun getFirebaseInstanceId(): String? {
        // Gives the customId of the first tracker with the Firebase id, or null when there is no
        // such tracker.
        val id = externalTrackerList.firstOrNull { it.trackerId == ExternalTrackerId.Firebase }
        return id?.customId
    }

    override fun start(listener: AnalyticsCallback?, externalTrackerList: List<ExternalAnalyticsTracker>) {
        logger.debug(MarkerFactory.getMarker("Analytics"), "Analytics - start")
        logger.debug(
            MarkerFactory.getMarker("Analytics"),
            "Firebase Analytics - initial subscribers: ${externalTrackerList.joinToString { it.trackerId.toString() }}"
        )
        this.listener = listener
        this.externalTrackerList = externalTrackerList

        // The collector lives as long as defaultScope. It routes each action type to the matching
        // listener method.
        defaultScope.launch {
            eventChannel.receiveAsFlow().collect { event ->
                when (event) {
                    is EventAction.LogEvent -> this@AnalyticsImpl.listener?.logEvent(event.analyticsEvent)
                    is EventAction.LogActiveEvent -> this@AnalyticsImpl.listener?.logEventIfActive(event.analyticsEvent)
                }
            }
        }
    }

    override fun logEventIfActive(event: AnalyticsEvent) {
        // Wrapping send in launch lets non-suspending callers enqueue events.
        defaultScope.launch {
            eventChannel.send(EventAction.LogActiveEvent(event))
        }
    }

    override fun isGroupEnabled(groupId: String): Boolean? {
        // Null means no listener has been set yet.
        return listener?.isGroupActive(groupId)
    }

    override fun logEvent(event: AnalyticsEvent) {
        defaultScope.launch {
            eventChannel.send(EventAction.LogEvent(event))
        }
    }

    override fun logTrackerEvent(event: TrackerEvent) {
        defaultScope.launch {
            // Every tracker receives the original event before the milestone check.
            for (trackers in externalTrackerList) {
                trackers.logEvent(event)
            }
            // Reaching one of the view-count thresholds is reported as an extra event
            if (event is TrackerEvent.KeyedEvent) {
                // Only keyed events advance the count. If the returned count is 10, say, it is in
                // the thresholds, so each tracker also gets "rewarded_video_10_views". A count of
                // 11 adds nothing.
                val videoCount = externalTrackerRepository.incrementVideoCount()
                if (videoCount in Analytics.videoCountThresholds) {
                    externalTrackerList.forEach {
                        it.logEvent(
                            TrackerEvent.MapEvent(
                                AnalyticsEventType.REWARDED_VIDEO_IMPRESSION,
                                java.lang.String.format(Locale.ENGLISH, "rewarded_video_%d_views", videoCount),
                                null
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Each tracker gets the ready flag first. Trackers not yet initialized then try to initialize,
     * and initialized ones update.
     */
    override fun setTrackingEnabled(ready: Boolean) {
        externalTrackerList.forEach {
            it.isReady = ready
            if (!it.isInitialized) {
                LogUtils.getLogger().debug(MarkerFactory.getMarker("Analytics"), "Analytics - initTrackingSdk.. ${it.trackerId}")
                it.tryInitTrackingSdk()
            } else {
                LogUtils.getLogger().debug(MarkerFactory.getMarker("Analytics"), "Analytics - updateTrackingSdk.. ${it.trackerId}")
                // The update runs asynchronously in the tracker's own scope, not in defaultScope.
                it.scope.launch {
                    it.updateTrackingSdk()
                }
            }

        }
    }

    /**
     * Each element is parsed and queued separately, so one malformed entry is logged and skipped
     * without affecting the rest.
     */
    override fun logEvents(eventArray: Array<out ByteArray>) {
        eventArray.forEach {
            logSerializedEvent(it)
        }
    }

    override fun logSerializedEvent(event: ByteArray) {
        defaultScope.launch {
            // The bytes are decoded with the platform default charset.
            val jsonString = String(event)
            val eventNew: AnalyticsEvent? = runCatching {
                legacyMapper.jsonParser.get().fromJson(LegacyAnalyticsEventJson::class.java, jsonString)
            }.onFailure {
                LogUtils.getLogger().error("Analytics - AnalyticsEventMapper - error: $event", it)
            }.getOrNull()?.let {
                // A missing rts falls back to the current time, and alwaysEnabled is the inverse
                // of ode.
                AnalyticsEvent(
                    groupId = it.gid,
                    eventId = it.eid,
                    timeStamp = it.rts ?: System.currentTimeMillis(),
                    elapsedTime = it.res,
                    alwaysEnabled = !it.ode,
                    extraValue = it.usid,
                    data = it.data,
                    param1 = it.p1,
                    param2 = it.p2,
                    param3 = it.p3,
                    param4 = it.p4,
                    param5 = it.p5
                )
            }
            // A null result, whether from a failed parse or from mapping, logs the raw payload as
            // text and queues nothing.
            eventNew?.let {
                eventChannel.send(EventAction.LogEvent(it))
            } ?: run {
                logger.error("Analytics Event MAPPER - error: ${String(event)}")
            }
        }
    }

    /**
     * Tagging each event with the listener method it needs lets both kinds share one channel.
     */
    sealed class EventAction {
        class LogEvent(val analyticsEvent: AnalyticsEvent) : EventAction()
        class LogActiveEvent(val analyticsEvent: AnalyticsEvent) : EventAction()
    }

}
