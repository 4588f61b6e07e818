/*
 * Adds up the time spent in each Session.Scene and stores the totals in SharedPreferences. Time
 * counts only while some activity is started and the overlay flag matches the scene: first-party
 * scenes count while the flag is set, third-party scenes while it is clear. The tracker registers
 * itself as the ActivityCounter listener, so going to background saves the running interval and
 * coming back restarts it. Each interval runs from sceneStartTime by SystemClock.elapsedRealtime,
 * and a non-null sceneStartTime means one is running.
 */
package com.ixtenix.felis.core.session

import android.content.SharedPreferences
import android.os.SystemClock
import androidx.core.content.edit
import app.lazy.LogUtils
import org.slf4j.Logger
import org.slf4j.MarkerFactory
import dagger.Lazy

internal class SceneTimeTracker(
    private val prefs: Lazy<SharedPreferences>,
    private val applicationState: ActivityCounter
) :
    TimeSummaryTracker, ActivityCounter.ActivityCounterListener {
    private val logger: Logger = LogUtils.getLogger()

    private var currentScene: Session.Scene? = null

    private var pendingScene: Session.Scene? = null

    private var overlayShown: Boolean = false

    private var sceneStartTime: Long? = null

    init {
        // Assigning the listener replaces any listener already set on the counter.
        applicationState.listener = this
    }

    private fun startTiming() {
        // Example: Gameplay, a first-party scene, with the overlay flag false fails the first
        // clause, and RewardedVideo with the flag true fails the second.
        if (applicationState.startedCount > 0 &&
            (currentScene?.isThirdParty != false || overlayShown) &&
            (currentScene?.isThirdParty != true || !overlayShown) &&
            (currentScene != null)
        ) {
            logger.debug(MarkerFactory.getMarker("Session"), "TimeSummary start timing: $currentScene")
            sceneStartTime = SystemClock.elapsedRealtime()
        }
    }

    private fun stopTiming() {
        if (currentScene == null) {
            return
        }
        logger.debug(
            MarkerFactory.getMarker("Session"),
            "TimeSummary stop timing: $currentScene"
        )
        saveElapsed()
        sceneStartTime = null
    }

    override fun onOverlayShown() {
        overlayShown = true
        if (currentScene?.isThirdParty == true) {
            stopTiming()
        }
    }

    override fun onOverlayHidden() {
        overlayShown = false
        if (currentScene?.isThirdParty != true) {
            stopTiming()
        }
    }

    override fun setScene(scene: Session.Scene?) {
        val oldScene = currentScene
        if (oldScene != scene) {
            // The scene being left is kept so that applyPendingScene can switch back to it. For
            // example, Gameplay to RewardedVideo leaves Gameplay pending.
            pendingScene = oldScene
            stopTiming()
            currentScene = scene
            startTiming()
        }
    }

    override fun getScene(): Session.Scene? = currentScene

    override fun resumeIfFirstParty() {
        if (currentScene?.isThirdParty == false) {
            startTiming()
        }
    }

    override fun resumeIfThirdParty() {

        if (currentScene?.isThirdParty == true) {
            startTiming()
        }
    }

    override fun applyPendingScene() {
        pendingScene?.let {
            setScene(it)
            // setScene has just stored the scene being left as pending, so it is cleared here.
            pendingScene = null
        }
    }

    override fun flushTiming() {
        if (sceneStartTime == null) {
            return
        }
        saveElapsed()
        // Restarting from now keeps the saved part from being added twice: an interval started at
        // 1000 and flushed at 5000 adds 4000 and moves the start to 5000.
        sceneStartTime = SystemClock.elapsedRealtime()
    }

    override fun clearDurations() {
        // A running interval restarts now, so time from before the clear isn't counted afterwards.
        sceneStartTime?.let {
            sceneStartTime = SystemClock.elapsedRealtime()
        }
        prefs.get().edit {
            for (scene in Session.Scene.values()) {
                remove(durationKey(scene))
            }
        }
    }

    private fun saveElapsed() {
        val scene = currentScene ?: return
        val startTime = sceneStartTime
        if (startTime != null) {
            val key = durationKey(scene)
            val currentTime = SystemClock.elapsedRealtime()
            val elapsed = (currentTime - startTime)
            val oldValue = prefs.get().getLong(key, 0L)
            // Example: a stored 30000, a start of 100000 and now 115000 give 45000.
            val newValue = oldValue + elapsed

            logger.debug(MarkerFactory.getMarker("Session"), "TimeSummary save: $scene")

            prefs.get().edit { putLong(key, newValue) }
        }
    }

    override fun onForeground() {
        startTiming()
    }

    override fun onBackground() {
        stopTiming()
    }

    override fun getDuration(scene: Session.Scene): Long {
        val key = durationKey(scene)
        val saved = prefs.get().getLong(key, 0L)
        // Only the current scene adds its running interval, and nothing is written.
        val elapsed = if (scene != currentScene) {
            0L
        } else {
            sceneStartTime?.let {
                SystemClock.elapsedRealtime() - it
            } ?: 0L
        }
        return saved + elapsed
    }

    companion object {

        /**
         * Gives for example TimeSummary.Gameplay.duration, one key per scene.
         */
        private fun durationKey(scene: Session.Scene) =
            "TimeSummary.${scene.name}.duration"
    }
}
