/*
 * Starts a receiver block through its continuation's interceptor with resumeCancellableWith; if
 * creating or dispatching throws, completion is resumed with that failure and the exception is
 * rethrown.
 */
package coroutines

import internals.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

internal fun <R, T> (suspend R.() -> T)
    .startCoroutineCancellable(receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null) =
    try { createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation) }
    catch (e: Throwable) { completion.resumeWith(Result.failure(e)); throw e }
