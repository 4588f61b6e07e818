package engine

import android.util.Pair
import callbacks.CallbackHolder
import com.appsflyer.internal.AFj1sSDK
import commands.CommandGuard
import core.SharedFlow
import event.Event
import event.EventListener
import java.util.concurrent.Callable
import playback.OutcomeSource.Outcome
import playback.PlaybackController
import retry.RetryTask
import timing.TimeSample

/**
 * The cases of [DispatchRunnable] that no program code creates: R8-merged copies of library
 * internals (an event-bus dispatch (0), AppsFlyer's internal executor (3), media3 player internals
 * (4, the playback-controller branch), a retry and a command guard of the same libraries (5, 6)),
 * and case 1, whose callback holder the tree does not hold. They reach those libraries' private
 * members; kept here, out of the build (excluded-sources.txt).
 */
class DispatchRunnableLibraryCases(val obj: Any, val kind: Int, val arg: Any) {
    fun run() {
        when (kind) {
            0 -> {
                val subscription = obj as MutableMap.MutableEntry<EventListener, *>
                val listener = subscription.key
                listener.handle(arg as Event)
                throw NullPointerException()
            }

            1 -> {
                val c = obj as Callable<*>
                val optiApplication = (arg as CallbackHolder.Callback<*>).callHolder

                try {
                    // success is inside the try, so if success itself throws an Exception, failure
                    // is also called. A Throwable that is not an Exception reaches neither
                    // callback.
                    val result = c.call()
                    optiApplication.success(result)
                } catch (ex: Exception) {
                    optiApplication.failure(ex)
                }
            }

            3 -> {
                val host = obj as AFj1sSDK

                AFj1sSDK.a(host, arg as Runnable)
            }

            4 -> {
                val outcome = (obj as SharedFlow<*>.Collector).owner
                // first is unboxed to an Int here, so a null first throws NullPointerException.
                val data = arg as Pair<Int, Outcome<*>>

                outcome.handler.deliver(data.first, data.second)
            }

            5 -> {
                val task = obj as RetryTask<*>
                val reporter = task.retry.owner.reporter
                reporter.report(arg as Exception)
            }

            6 -> {
                val command = obj as Runnable
                val callback = arg as CommandGuard

                try {
                    command.run()
                } finally {
                    // release runs even when the command throws, so the guard is always released.
                    callback.release()
                }
            }

            else -> {
                val ctrl = obj as PlaybackController
                val timeline = ctrl.sourceInfo
                val sample = arg as TimeSample

                ctrl.lastTimeSample =
                    if (timeline == null) sample else TimeSample.Unknown(-9223372036854775807L)

                // The position always comes from the incoming sample, whichever sample was stored
                // above.
                ctrl.positionUs = sample.timeUs()

                ctrl.unset = !ctrl.seekable && sample.timeUs() == -9223372036854775807L

                ctrl.state = if (ctrl.unset) 7 else 1

                // positionUs and unset are set before this call, so the syncer receives the new
                // values.
                ctrl.syncer.update(ctrl.positionUs, sample.isLive(), ctrl.unset)

                // Initialization runs after the first sync, so the syncer already holds a position
                // by then.
                if (!ctrl.initialized) ctrl.initialize()
            }
        }
    }
}
