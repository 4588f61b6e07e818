/*
 * Starts a scope block directly in the calling thread and maps its immediate outcome: suspension
 * and waiting children both give COROUTINE_SUSPENDED, a failure is rethrown, and a completed value
 * is wrapped in Verified.
 */
package coroutines

import internals.ScopeCoroutine
import jobs.COMPLETING_WAITING_CHILDREN
import jobs.HasUnverifiedCoroutine
import jobs.Verified
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal object CoroutineRunner {
    // Runs the block in the caller's thread and returns its result, or COROUTINE_SUSPENDED if it has not completed yet.
    @JvmStatic
    fun <T> runCoroutine(coroutine: ScopeCoroutine<T>, receiver: ScopeCoroutine<T>, startScope: suspend ScopeCoroutine<T>.() -> T): Any? {
        val result = try {
            startScope.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (e: Throwable) {
            // A synchronous throw is wrapped instead of propagated, so it still goes through
            // makeCompletingOnce and is rethrown only if the outcome comes back as
            // HasUnverifiedCoroutine.
            HasUnverifiedCoroutine(e)
        }
        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        val outcome = coroutine.makeCompletingOnce(result)
        if (outcome === COMPLETING_WAITING_CHILDREN) { return COROUTINE_SUSPENDED}
        if (outcome is HasUnverifiedCoroutine) { throw outcome.cause }
        return Verified(outcome)
    }
}
