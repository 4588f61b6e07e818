/*
 * Logs the music stream volume, as a whole percentage of its maximum, each time the session
 * reports an event. onSessionEvent reads the volume on the listener's dispatcher, then stores it
 * in lastVolume and logs it from a second coroutine. The lifecycle callbacks do nothing.
 * lastVolume is shared with VolumeTriggerStartLambda, which both reads and overwrites it.
 */
package audio.volume

import analytics3.BaseAnalytics
import android.media.AudioManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtenix.felis.core.session.Session
import analytics4.AnalyticsEvent
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.LifecycleHolder

class VolumeTrigger(
    internal val session: Session,
    internal val analytics: BaseAnalytics,
    internal val applicationState: LifecycleHolder,
    internal val volumeChangeListener: Provider<VolumeChangeListener>,
    internal val scope: Provider<CoroutineScope>
) : Session.SessionListener,
    DefaultLifecycleObserver {
    /**
     * Holds the last percentage logged; it stays null until the first log, and while it is null
     * the start lambda skips its catch-up comparison.
     */
    internal var lastVolume: Long? = null

    override fun onCreate(owner: LifecycleOwner) = Unit

    override fun onDestroy(owner: LifecycleOwner) = Unit

    override fun onStart(owner: LifecycleOwner) = Unit

    override fun onResume(owner: LifecycleOwner) = Unit

    override fun onPause(owner: LifecycleOwner) = Unit

    override fun onStop(owner: LifecycleOwner) = Unit

    override fun onSessionEvent() {
        scope.get().launch {
            val volumeChangeListener = volumeChangeListener.get()

            val currentVolume = withContext(volumeChangeListener.dispatcher) {
                val currentVolume =
                    volumeChangeListener.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble()
                // The percentage is truncated toward zero: a volume of 7 out of a maximum of 15
                // gives 46.67, which is logged as 46.
                val maxVolume =
                    volumeChangeListener.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                (currentVolume / maxVolume * 100).toLong()
            }

            // Each scope.get() call can return a different scope, so the store and the log run in
            // a coroutine of whichever scope is returned here.
            scope.get().launch {
                lastVolume = currentVolume
                analytics.logEvent(AnalyticsEvent(
                    "volume",
                    "volume-level",
                    timeStamp = 0L,
                    elapsedTime = System.currentTimeMillis() - session.startTime,
                    alwaysEnabled = false,
                    extraValue = null,
                    data = null,
                    param1 = null,
                    param2 = null,
                    param3 = null,
                    param4 = currentVolume,
                    param5 = null,
                    immediate = true
                ))
            }

        }
    }
}
