package app.activityref

import billing.core.ResultCallback
import kotlinx.coroutines.CancellableContinuation

/**
 * Both outcomes reach the continuation wrapped in a Result; errors are not thrown here.
 */
class ContinuationCallback(val continuation: CancellableContinuation<Any?>) : ResultCallback<Any?> {
    override fun onError(exception: Throwable) {
        continuation.resumeWith(Result.failure(exception))
    }

    override fun onSuccess(result: Any?) {
        continuation.resumeWith(Result.success(result))
    }
}
