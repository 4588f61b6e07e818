/*
 * Logs a cold start on any resume without a pause before it, otherwise a hot start carrying the
 * foreground and background durations, both measured with elapsedRealtime.
 */
package session

import android.os.SystemClock
import analytics3.BaseAnalytics
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import events.ColdStartEvent
import events.HotStartEvent
import java.util.concurrent.TimeUnit

class SessionLifecycleObserver(
    private val analytics: BaseAnalytics
) : DefaultLifecycleObserver {

    private var paused = false
    private var lastResumedAt = -1L
    private var pausedAt = -1L

    override fun onCreate(owner: LifecycleOwner) {
        // Empty
    }

    override fun onStart(owner: LifecycleOwner) {
        // Empty
    }

    override fun onResume(owner: LifecycleOwner) {
        // Kept before lastResumedAt is overwritten so pausedAt minus it gives the time spent
        // resumed before the last pause, e.g. resumed at 1000 and paused at 5000 gives 4000 ms.
        val resumingTime = lastResumedAt
        val resumedAt = SystemClock.elapsedRealtime().also { lastResumedAt = it }
        if (!paused) {
            analytics.logEventIfActive(ColdStartEvent())
        } else {
            paused = false
            // Whole seconds, truncated, so a 2500 ms background gives 2.
            val background = TimeUnit.MILLISECONDS.toSeconds(resumedAt - pausedAt)
            analytics.logEventIfActive(
                HotStartEvent(
                    pausedAt - resumingTime,
                    background
                )
            )
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        this.paused = true
        pausedAt = SystemClock.elapsedRealtime()
    }

    override fun onStop(owner: LifecycleOwner) {
        // Empty
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Empty
    }
}
