/*
 * Reports the app's current state, and how long it has lasted, to ErrorReporter as O7 events,
 * driven by setCurrentState calls. An ad show event only marks that ad as in progress, so the next
 * APP_PAUSED is recorded with the ad's value appended; an ad close event clears the mark. On a
 * real change the tracker records the previous state and its duration, then reports the new state
 * at 0s. A coroutine in defaultScope then refreshes that duration every second until the next
 * change cancels it. Only stateStartTime is volatile, because the ticker reads it from
 * defaultScope's threads.
 */
package app.factory

import android.os.SystemClock
import app.device.EnvironmentInfo
import app.lazy.LogUtils
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import reporting.ErrorReporter

class AppStateMetadataTracker(
    private val environmentInfo: EnvironmentInfo,
    private val defaultScope: CoroutineScope
) : AdEvents {

    // State of the ad being shown, appended to the paused state while it is set
    private var pausedAppState: String? = null
    // Current app state, including the ad state when the app is paused by an ad
    private var currentAppState: String? = null
    // elapsedRealtime when the currentAppState started
    @Volatile private var stateStartTime: Long? = null

    /**
     * Each state change cancels the running ticker before it launches the next one.
     */
    private var durationJob: Job? = null

    private fun timestampToDurationStr(timestamp: Long): String {
        // Adding 500 ms rounds to the nearest second, because inWholeSeconds truncates. For
        // example, 1,499 ms becomes 1,999 ms and reports 1s, while 1,500 ms becomes 2,000 ms and
        // reports 2s. The result is clamped to Int range.
        val durationMillis = SystemClock.elapsedRealtime() + 500 - timestamp
        val durationSeconds = durationMillis.milliseconds.inWholeSeconds.coerceIn(
            minimumValue = Int.MIN_VALUE.toLong(),
            maximumValue = Int.MAX_VALUE.toLong()
        ).toInt()
        return "${durationSeconds}s"
    }

    override fun setCurrentState(state: AdEvents.AdEventType) {
        LogUtils.getLogger().debug(AppStateMarkers.marker, "setCurrentState($state)" )

        when (state) {
            AdEvents.AdEventType.INTERSTITIAL_SHOW,
            AdEvents.AdEventType.REWARDED_SHOW -> {
                // Remember the ad being shown so that a following pause is attributed to it
                pausedAppState = state.value
                return
            }
            AdEvents.AdEventType.INTERSTITIAL_CLOSED,
            AdEvents.AdEventType.REWARDED_CLOSED -> {
                pausedAppState = null
                return
            }
            AdEvents.AdEventType.APP_LOADING -> {
                // APP_LOADING also records isFirstLaunch asynchronously, then continues below as
                // an ordinary state change.
                defaultScope.launch {
                    ErrorReporter.recordEvent(
                        "O7",
                        "isFirstLaunch",
                        environmentInfo.isFirstLaunch()
                    )
                }
            }
            else -> { }
        }

        // The pause is tagged only while an ad is shown and not yet closed, and the ad value is
        // appended directly with no separator.
        val state = if (pausedAppState != null && state == AdEvents.AdEventType.APP_PAUSED) {
            state.value + pausedAppState!!
        } else {
            state.value
        }

        // Repeating the current state does nothing, so the running ticker and its start time are
        // kept.
        if (state != currentAppState) {
            // state just changed

            durationJob?.let {
                it.cancel()
                durationJob = null
            }

            val startTime = stateStartTime
            // On the first change there is no start time yet, so no previous state is reported.
            // Once the start time is set, currentAppState is also set, which the !! depends on.
            if (startTime != null) {
                val previousStateDurationStr = timestampToDurationStr(startTime)
                ErrorReporter.recordEvent(
                    "O7",
                    "previousAppState",
                    currentAppState!!
                )
                ErrorReporter.recordEvent(
                    "O7",
                    "previousAppStateDuration",
                    previousStateDurationStr
                )
            }

            currentAppState = state
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
            // the durations stay monotonic.
            stateStartTime = SystemClock.elapsedRealtime()

            ErrorReporter.recordEvent(
                "O7",
                "currentAppState",
                state
            )
            ErrorReporter.recordEvent(
                "O7",
                "currentAppStateDuration",
                "0s"
            )

            durationJob = defaultScope.launch {
                while (isActive) {
                    delay(1.seconds)
                    // The start time is re-read on every tick, and each report follows a delay, so
                    // the first update comes about one second after the 0s entry.
                    stateStartTime?.let { startTime ->
                        val currentStateDurationStr = timestampToDurationStr(startTime)
                        ErrorReporter.recordEvent(
                            "O7",
                            "currentAppStateDuration",
                            currentStateDurationStr
                        )
                    }
                }
            }
        }
    }
}
