package app.util

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleDestroyedException
import androidx.lifecycle.withStateAtLeast
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Waits until the lifecycle of the given [FragmentActivity] is at least Lifecycle.State.RESUMED.
 */
suspend fun awaitResumed(
    lifecycleOwner: FragmentActivity,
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

        when (lifecycle.currentState) {
            // Throws on DESTROYED instead of waiting; otherwise returns at once when lifecycle.currentState
            // is already RESUMED or above.
            Lifecycle.State.DESTROYED -> throw LifecycleDestroyedException()
            else -> if (lifecycle.currentState >= minLifecycleState) return
        }
    }

    lifecycle.withStateAtLeast(minLifecycleState) {}
}
