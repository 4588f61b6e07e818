package app.links

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * A DefaultLifecycleObserver that resumes a suspended coroutine on the first resume of the
 * FragmentActivity after it has been paused, then removes itself from the activity's lifecycle.
 *
 * @property resumeState Set once the activity has been paused; while it is false, resume events are ignored.
 * @property activity The FragmentActivity to which this observer is attached.
 * @property continuation The CancellableContinuation to resume.
 */
class ResumeObserver(
    private val resumeState: Ref.BooleanRef,
    private val activity: FragmentActivity,
    private val continuation: CancellableContinuation<Unit>,
) : DefaultLifecycleObserver {
    /**
     * Arming on pause means the catch-up onResume sent when attaching to an already resumed
     * activity is ignored.
     */
    override fun onPause(owner: LifecycleOwner) {
        resumeState.element = true
    }

    override fun onResume(owner: LifecycleOwner) {
        if (resumeState.element) {
            // Removed before resuming so a later resume cannot resume the continuation twice,
            // which throws.
            activity.lifecycle.removeObserver(this)
            continuation.resume(Unit)
        }
    }
}
