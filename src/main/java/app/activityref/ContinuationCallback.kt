/*
 * Turns ResultCallback results into coroutine resumption. onSuccess resumes the suspended caller
 * with the value, and onError makes the caller throw the exception.
 */
package app.activityref

import billing.core.ResultCallback
import kotlinx.coroutines.CancellableContinuation

@Suppress("UNCHECKED_CAST")
class ContinuationCallback(continuation: CancellableContinuation<*>) : ResultCallback<Any?> {
    val continuation = continuation as CancellableContinuation<Any?>

    override fun onError(exception: Throwable) {
        continuation.resumeWith(Result.failure(exception))
    }

    override fun onSuccess(result: Any?) {
        continuation.resumeWith(Result.success(result))
    }
}
