package app.activityref

import billing.core.ResultCallback
import kotlinx.coroutines.c_2

/**
 * Both outcomes reach the continuation wrapped in a Result; errors are not thrown here.
 */
class ContinuationCallback(val continuation: c_2<Any?>) : ResultCallback<Any?> {
    override fun onError(exception: Throwable) {
        continuation.m(Result.failure(exception))
    }

    override fun onSuccess(result: Any?) {
        continuation.m(Result.success(result))
    }
}
