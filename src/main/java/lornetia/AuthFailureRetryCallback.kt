package lornetia

import kotlinx.coroutines.CancellableContinuation

/**
 * Given to the sign-in service with a failed start-up sign-in. Invoking it (the retry of the
 * service's error dialog) runs the start-up sign-in again for the same waiting continuation.
 */
class AuthFailureRetryCallback internal constructor(
    private val lorneTia: LorneTiaImpl,
    private val isConnected: Boolean,
    private val cont: CancellableContinuation<Unit>,
) : () -> Unit {
    override fun invoke() = lorneTia.ensureInitializeSuccessInternal(isConnected, cont)
}
