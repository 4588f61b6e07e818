package app.util

import androidx.fragment.app.p_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleDestroyedException
import androidx.lifecycle.q1_2
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Waits until the lifecycle of the given [p_2] is at least Lifecycle.State.RESUMED.
 */
suspend fun awaitResumed(
    lifecycleOwner: p_2,
) = awaitResumedOn(lifecycleOwner.lifecycle)

/**
 * Waits until the given Lifecycle is at least Lifecycle.State.RESUMED.
 */
suspend fun awaitResumedOn(
    lifecycle: Lifecycle,
) {
    val minLifecycleState = Lifecycle.State.RESUMED
    val dispatcher = Dispatchers.Main.immediate

    require(minLifecycleState >= Lifecycle.State.CREATED) {
        "target state must be CREATED or greater, found $minLifecycleState"
    }

    // Main.immediate needs no dispatch only when already on the main thread, which lets the check
    // below run without switching threads.
    val dispatchNeeded = dispatcher.isDispatchNeeded(coroutineContext)
    if (dispatchNeeded.not()) {
        // If the dispatcher wouldn't dispatch, i.e. we're on the main thread already,
        // we can return right away once minLifecycleState is already reached.

        when (lifecycle.b()) {
            // Throws on DESTROYED instead of waiting; otherwise returns at once when lifecycle.b()
            // is already RESUMED or above.
            Lifecycle.State.DESTROYED -> throw LifecycleDestroyedException()
            else -> if (lifecycle.b() >= minLifecycleState) return
        }
    }

    q1_2.a(lifecycle, minLifecycleState, dispatchNeeded, dispatcher) {}
}
