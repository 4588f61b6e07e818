/*
 * Measures how long named spans take and sends each duration as a performance analytics event. A
 * span's start time is kept in a concurrent map under a unique key. Stopping the span removes that
 * entry and pushes the name and elapsed milliseconds onto an unbounded channel. A coroutine
 * launched at construction drains the channel and turns each entry into a JSON report with device
 * and build details. flush only works after start, while trace pairs the start and stop calls
 * itself.
 */
package app.factory

import analytics3.BaseAnalytics
import android.os.SystemClock
import app.device.EnvironmentInfo
import analytics4.AnalyticsEvent
import app.util.waitUntilAvailable
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.info.AppBuildType
import com.ixtenix.felis.core.performance.PerformanceReport
import injection.JsonSerializer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class PerformanceTracker(
    private val analytics: BaseAnalytics,
    private val config: Config,
    private val environmentInfo: EnvironmentInfo,
    private val jsonParser: JsonSerializer,
    private val defaultScope: CoroutineScope,
) : MetricsSink {

    /**
     * Suffix for span keys, so that nested or concurrent traces of the same span name get distinct
     * map entries.
     */
    private val spanCounter = AtomicInteger(0)
    private val runningSpans = ConcurrentHashMap<String, Long>()
    /**
     * Unlimited capacity means trySend does not fail for lack of room, so reports made before
     * collection begins are held until they are drained.
     */
    private val reports = Channel<Pair<String, Long>>(capacity = Channel.UNLIMITED)

    init {
        defaultScope.launch {
            // Give the config up to a minute to become available before reports are sent
            withTimeoutOrNull(60_000L) {
                waitUntilAvailable(config)
            }
            // Collection starts only after the config wait. If that wait passes 60 s, collection
            // starts anyway and queued reports are sent.
            reports.consumeAsFlow().collect { (name, elapsedTime) ->
                sendReport(name, elapsedTime)
            }
        }
    }

    private suspend fun sendReport(name: String, elapsedTime: Long) {
        val payload = config.getAnalytics()
        // A null config or null group list gives null == false, which is false, so the report is
        // still sent; it is skipped only when a group list exists without "performance".
        if (payload?.activeGroups?.contains("performance") == false) return
        val deviceInfo = environmentInfo.getDeviceInfo()
        val loadTimeMs = elapsedTime.toFloat()
        val isFirstClientInstance = environmentInfo.isFirstLaunch()
        val osLanguage = environmentInfo.appLanguage
        val appBuild = environmentInfo.appVersionCode.toString()
        // Exhaustive when over AppBuildType, so adding a build type will not compile until it gets
        // a label here.
        val appBuildType = when (environmentInfo.getAppBuildType()) {
            AppBuildType.DEBUG -> "Development"
            AppBuildType.PROD -> "Production"
            AppBuildType.RELEASE -> "Release"
            AppBuildType.UNKNOWN -> "Unknown"
        }
        val deviceModelAndVersion =
            deviceInfo.model + " " + deviceInfo.osVersion
        val report = PerformanceReport(
            loadTimeMs,
            isFirstClientInstance,
            osLanguage,
            appBuild,
            appBuildType,
            deviceModelAndVersion,
        )
        // The report travels as a JSON string in the event data, and the span name goes in param1.
        val performanceReport = jsonParser.toJson(PerformanceReport::class.java, report)
        val event = AnalyticsEvent(
            groupId = "performance",
            eventId = "native-loading-time",
            data = performanceReport,
            param1 = name,
        )
        analytics.logEventIfActive(event)
    }

    /**
     * True only between start and flush, since only those calls use the "AppLoading" key.
     */
    override fun isActive(): Boolean = runningSpans.containsKey("AppLoading")

    override fun start() {
        // Calling start twice without flush makes startTracking throw IllegalStateException.
        startTracking("AppLoading", "AppLoading")
    }

    override fun flush() {
        stopTracking("AppLoading", "AppLoading")
    }

    override fun recordElapsed(duration: Long) {
        // The caller's duration is queued as is, under a fixed name, with no clock reading.
        val startTime = duration
        reports.trySend(
            Pair(
                "BugsnagLoad",
                startTime,
            ),
        )
    }

    override fun <T> trace(span: String, block: () -> T): T {
        // For example, span "load" with counter 3 gives the key "load3".
        val uniqueKey = span + spanCounter.getAndIncrement()
        startTracking(uniqueKey, span)
        // The finally block stops the span even if block throws, so a failed block still yields a
        // report.
        try {
            return block()
        } finally {
            stopTracking(uniqueKey, span)
        }
    }

    private fun startTracking(uniqueKey: String, name: String) {
        // elapsedRealtime is monotonic, so durations are unaffected by wall-clock changes.
        val startTime = SystemClock.elapsedRealtime()
        val existing = runningSpans.put(uniqueKey, startTime)
        if (existing != null) {
            error("Tracking for '$name' is already running (uniqueKey: '$uniqueKey')")
        }
    }

    private fun stopTracking(uniqueKey: String, name: String) {
        val stopTimestamp = SystemClock.elapsedRealtime()
        val startTimestamp = runningSpans.remove(uniqueKey)
            ?: error("Tracking for '$name' is not running (uniqueKey: '$uniqueKey')")
        // For example, a start at 1000 and a stop at 1450 give 450 ms.
        val elapsedTime = stopTimestamp - startTimestamp
        reports.trySend(
            Pair(
                name,
                elapsedTime,
            ),
        )
    }
}
