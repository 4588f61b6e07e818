/*
 * Decides when start() begins a new session and keeps the session id and the start and end stamps
 * in SharedPreferences. start() and end() toggle the overlay flag on the TimeSummaryTracker, so
 * first-party scenes are timed during a session and third-party scenes outside one. During a
 * session a coroutine refreshes the end stamp every minute, and the gap after that stamp decides
 * whether the next start() opens a new session. A new session that follows a finished one logs the
 * per-scene durations as a time-summary event and then clears them.
 */
package com.ixtenix.felis.core.session

import android.content.SharedPreferences
import analytics3.BaseAnalytics
import androidx.core.content.edit
import app.device.EnvironmentInfo2
import app.lazy.LogUtils
import app.util.addSynchronized
import app.util.forEachSynchronized
import app.util.removeSynchronized
import com.ixtenix.felis.core.session.analytics.`SessionAnalyticsEvents$TimeSummary` as TimeSummary
import analytics4.AnalyticsEvent
import injection.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.MarkerFactory
import dagger.Lazy
import java.util.concurrent.TimeUnit

class SessionManager(
    private val prefs: Lazy<SharedPreferences>,
    private val timeSummary: TimeSummaryTracker,
    private val scope: CoroutineScope,
    private val jsonParser: JsonSerializer,
    private val analytics: BaseAnalytics,
    private val environmentInfo: EnvironmentInfo2
) :
    Session {

    private val logger: Logger = LogUtils.getLogger()

    /**
     * Guards start() and end() so that each runs once per transition and at most one tracking job
     * exists.
     */
    private var started = false

    private var trackingJob: Job? = null

    private val listeners = mutableListOf<Session.SessionListener>()

    override fun isActive(): Boolean = started

    override fun end() {
        if (!started) {
            return
        }
        started = false
        trackingJob?.cancel()
        trackingJob = null
        // Hiding the overlay stops first-party timing, and resumeIfThirdParty below then starts
        // timing a third-party scene, the reverse of start().
        timeSummary.onOverlayHidden()
        logger.debug(MarkerFactory.getMarker("Session"), "session end")

        // This end stamp lets the next start() measure the gap since the session ended.
        prefs.get().edit(commit = false) {
            val currentTime = System.currentTimeMillis()
            putLong(KEY_SESSION_END, currentTime)
        }

        timeSummary.resumeIfThirdParty()
    }

    override val sessionId: Long
        // The default of 1 makes isFirstSession true before any id is stored. startNewSession
        // reads with default 0, so the first id is also 1.
        get() = prefs.get().getLong(KEY_SESSION_ID, 1L)

    override var scene: Session.Scene?
        get() = timeSummary.getScene()
        set(scene) {
            timeSummary.setScene(scene)
        }

    override fun resumeSceneTiming() {
        timeSummary.applyPendingScene()
    }

    override fun pause() {

        logger.debug(MarkerFactory.getMarker("Session"), "session pause")

        // Without a stored start, an end stamp would make start() see -1 <= end and report end
        // minus -1 as the length of the previous session.
        if (prefs.get().getLong(KEY_SESSION_START, -1L) != -1L) {
            prefs.get().edit(commit = false) {
                val currentTime = System.currentTimeMillis()
                putLong(KEY_SESSION_END, currentTime)
            }
        }

        // Saves the running scene interval to prefs without stopping it.
        timeSummary.flushTiming()
    }

    override fun start() {
        if (started) {
            return
        }
        started = true
        // Stopping third-party timing here saves its interval before startNewSession reads the
        // durations.
        timeSummary.onOverlayShown()
        val currentTime = System.currentTimeMillis()
        val lastSessionStart = prefs.get().getLong(KEY_SESSION_START, -1L)
        val lastSessionEnd = prefs.get().getLong(KEY_SESSION_END, -1L)
        logger.debug(
            MarkerFactory.getMarker("Session"),
            "session start: time=${LogUtils.formatTime(currentTime)}, start=${
                LogUtils.formatTime(
                    lastSessionStart
                )
            }, end=${LogUtils.formatTime(lastSessionEnd)}"
        )
        // && binds first. An existing session is kept or closed if a finished one is stored or the
        // last start is under 3 minutes old. Otherwise, as on the first launch with both stamps at
        // -1, a new session starts with no previous stats.
        if (lastSessionEnd != -1L && lastSessionStart <= lastSessionEnd || currentTime - lastSessionStart < SESSION_THRESHOLD) {
            // A new session begins when the last one ended more than 3 minutes ago or the clock
            // now reads earlier than the stored end. Example: start 0, end 600000 and now 900001
            // give a gap of 300001 > 180000, so previousSessionTime is 600000 and the day count is
            // 0.
            if ((lastSessionEnd > lastSessionStart && currentTime - lastSessionEnd > SESSION_THRESHOLD)
                || currentTime < lastSessionEnd
            ) {
                val sessionTime = lastSessionEnd - lastSessionStart

                val timeSinceLastSession = TimeUnit.MILLISECONDS.toDays(
                    currentTime - lastSessionEnd
                )
                startNewSession(sessionTime, timeSinceLastSession)
            }
        } else {
            startNewSession(null, null)
        }
        // The overlay flag is now set, so a first-party scene starts timing.
        timeSummary.resumeIfFirstParty()

        // Refreshes the end stamp every minute so that a later start() can judge the gap, and
        // sessionTime is only logged. end() cancels this job.
        trackingJob = scope.launch {
            while (true) {
                delay(60 * 1000L)
                val currentTime = System.currentTimeMillis()
                val sessionStart = prefs.get().getLong(KEY_SESSION_START, -1L)
                val sessionTime = if (sessionStart != -1L) currentTime - sessionStart else 0L
                prefs.get().edit(commit = false) {
                    putLong(KEY_SESSION_END, currentTime)
                }
                logger.debug(
                    MarkerFactory.getMarker("Session"),
                    "periodic session save: $sessionTime, $scene"
                )
            }
        }

    }

    private fun startNewSession(previousSessionTime: Long?, daysSinceLastSession: Long?) {
        // The new id and the start stamp are written in one edit.
        val sessionId = prefs.get().getLong(KEY_SESSION_ID, 0L) + 1L
        prefs.get().edit {
            putLong(KEY_SESSION_START, System.currentTimeMillis())
            putLong(KEY_SESSION_ID, sessionId)
        }

        // apply() updates the in-memory prefs at once, so sessionId already returns the new
        // id.
        logger.debug(
            MarkerFactory.getMarker("Session"),
            "new session: sessionId=$sessionId, previousSessionTime=$previousSessionTime"
        )

        val productListEvent = AnalyticsEvent(
            "session-devel",
            "new-session",
            0,
            previousSessionTime,
            true,
            null,
            null,
            null,
            null,
            daysSinceLastSession,
            null,
            null,
            true
        )

        analytics.logEventIfActive(productListEvent)

        // Only a session that follows a finished one sends a time summary.
        previousSessionTime?.let {
            val timeSummaryData = TimeSummary.TimeSummaryData(
                session = it,
                video = timeSummary.getDuration(Session.Scene.RewardedVideo),
                interstitial = timeSummary.getDuration(Session.Scene.Interstitial),
                videoGallery = timeSummary.getDuration(Session.Scene.VideoGallery),
                crossPromo = timeSummary.getDuration(Session.Scene.CrossPromo),
                gameplay = timeSummary.getDuration(Session.Scene.Gameplay),
                splashAd = timeSummary.getDuration(Session.Scene.SplashAd)
            )
            // Clearing right after the read keeps the next summary to the new session. The
            // coroutine uses the data already captured above.
            timeSummary.clearDurations()
            scope.launch {
                val timeSummaryJson = jsonParser.toJson(TimeSummary.TimeSummaryData::class.java, timeSummaryData)
                val timeSummaryEvent = TimeSummary(timeSummaryJson)
                analytics.logEventIfActive(timeSummaryEvent)
            }
        }
        // Listeners hear about every new session, including the first.
        listeners.forEachSynchronized {
            it.onSessionEvent()
        }
    }

    override fun addListener(listener: Session.SessionListener) {
        listeners.addSynchronized(listener)
    }

    /**
     * Before any session start is stored, this falls back to environmentInfo.startTimeMillis.
     */
    override val startTime: Long
        get() = prefs.get()
            .getLong(KEY_SESSION_START, environmentInfo.startTimeMillis)

    override fun removeListener(listener: Session.SessionListener) {
        listeners.removeSynchronized(listener)
    }

    override val isFirstSession: Boolean
        get() = sessionId == 1L

    companion object {

        private const val KEY_SESSION_ID = "Session.id"

        private const val KEY_SESSION_START = "Session.start"

        private const val KEY_SESSION_END = "Session.end"

        /**
         * 3 minutes in milliseconds.
         */
        private const val SESSION_THRESHOLD = 3 * 60 * 1000L
    }
}
