/*
 * Suspends the caller until the compliance checker reports a ready state, returning at once when
 * it already does; otherwise a listener resumes the coroutine from the first items-loaded callback
 * that sees the ready state.
 */
package app.device

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import sdk.config.StateListener

/**
 * Suspends the coroutine until compliance is ready
 */
internal class WaitForComplianceCoroutine(private val provider: InstalledAppsProviderImpl) {

    suspend operator fun invoke() {
        if (provider.compliance.complianceChecker.getState().isReady) {
            return
        }

        suspendCancellableCoroutine<Unit> { continuation ->
            provider.compliance.addListener(object : StateListener {
                override fun onStart() {

                }

                override fun onStop() {

                }

                override fun onError() {

                }

                override fun onItemsLoaded(changedPreferences: ArrayList<*>) {
                    if (provider.compliance.complianceChecker.getState().isReady) {
                        // The listener is removed before resuming so that later item loads cannot
                        // resume the same continuation a second time.
                        provider.compliance.removeListener(this)
                        continuation.resume(Unit)
                    }
                }
            })
        }
    }
}
