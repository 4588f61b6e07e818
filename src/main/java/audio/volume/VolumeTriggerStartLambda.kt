/*
 * While the app lifecycle is started, logs the music volume if it has moved since the last log,
 * then logs every later volume-change broadcast. A callbackFlow wraps a BroadcastReceiver: each
 * broadcast computes the percentage on the listener's dispatcher and sends it, and the collector
 * stores the value in the trigger's lastVolume and logs it. Collection suspends until the
 * whenStarted block is cancelled, and at that point awaitClose unregisters the receiver.
 */
package audio.volume

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import androidx.lifecycle.whenStarted
import analytics4.AnalyticsEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VolumeTriggerStartLambda(private val trigger: VolumeTrigger) {
    suspend operator fun invoke() {
        // whenStarted runs the block only once the lifecycle reaches STARTED and pauses it while
        // the lifecycle is below that state, so invoke suspends until then.
        trigger.applicationState.lifecycle.whenStarted {
            val volumeChangeListener = trigger.volumeChangeListener.get()

            val startVolume = trigger.lastVolume

            // A null lastVolume means nothing has been logged yet, so the catch-up check and its
            // event are skipped.
            if (startVolume != null) {
                val currentVolume = withContext(volumeChangeListener.dispatcher) {
                    val currentVolume =
                        volumeChangeListener.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble()
                    val maxVolume =
                        volumeChangeListener.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    (currentVolume / maxVolume * 100).toLong()
                }

                // An event is logged only when the value differs: with a last value of 46, a
                // current 46 logs nothing, while a current 53 logs 53 and stores it.
                if (startVolume != currentVolume) {
                    trigger.scope.get().launch {
                        trigger.lastVolume = currentVolume
                        trigger.analytics.logEvent(AnalyticsEvent(
                            "volume",
                            "volume-level",
                            timeStamp = 0L,
                            elapsedTime = System.currentTimeMillis() - trigger.session.startTime,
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

            val callbackFlow = callbackFlow<Long> {

                // Define the receiver
                val volumeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent?) {
                        // onReceive cannot suspend, so the volume read and the trySend happen in a
                        // coroutine launched in the listener's scope.
                        volumeChangeListener.scope.get().launch {
                            if (intent?.action == "android.media.VOLUME_CHANGED_ACTION") {
                                val currentVolume = withContext(volumeChangeListener.dispatcher) {
                                    val currentVolume =
                                        volumeChangeListener.audioManager.getStreamVolume(
                                            AudioManager.STREAM_MUSIC
                                        ).toDouble()
                                    val maxVolume =
                                        volumeChangeListener.audioManager.getStreamMaxVolume(
                                            AudioManager.STREAM_MUSIC
                                        )
                                    (currentVolume / maxVolume * 100).toLong()
                                }

                                // trySend does not suspend and its result is ignored, so a value
                                // sent after the channel closes is dropped.
                                trySend(currentVolume)
                            }
                        }
                    }
                }

                val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
                // Registration happens when collection starts, and each collection of the flow
                // registers its own receiver.
                volumeChangeListener.context.registerReceiver(volumeReceiver, filter)

                // Keeps the producer open until the collector is cancelled, then unregisters, so
                // the receiver does not outlive collection.
                awaitClose { volumeChangeListener.context.unregisterReceiver(volumeReceiver) }
            }.buffer(Channel.BUFFERED)

            // Every received value is stored and logged, even when it equals lastVolume, because
            // this path makes no comparison.
            callbackFlow.collect { t: Long ->
                trigger.scope.get().launch {
                    trigger.lastVolume = t
                    trigger.analytics.logEvent(AnalyticsEvent(
                        "volume",
                        "volume-level",
                        timeStamp = 0L,
                        elapsedTime = System.currentTimeMillis() - trigger.session.startTime,
                        alwaysEnabled = false,
                        extraValue = null,
                        data = null,
                        param1 = null,
                        param2 = null,
                        param3 = null,
                        param4 = t,
                        param5 = null,
                        immediate = true
                    ))
                }
            }
        }
    }
}
