/*
 * Matches activity results to suspended requests: each request code maps to a deferred that
 * UidActivityResultCoroutine awaits, and completeRequest passes that deferred to an action the
 * caller supplies.
 */
package app.uid

import android.content.Intent
import android.util.SparseArray
import app.lazy.LogUtils.getLogger
import kotlinx.coroutines.CompletableDeferred
import org.slf4j.MarkerFactory

/**
 * Keeps pending requests to child uid providers and completes them with their results.
 */
class UidRequestActivitiesHandler {

    val pendingResults = SparseArray<CompletableDeferred<ActivityResult>>()
    /**
     * The last request code issued, advanced by UidActivityResultCoroutine.
     */
    var requestCounter: Int = 0
    val logger = getLogger()

    class ActivityResult(
        val resultCode: Int,
        val data: Intent?
    )

    fun completeRequest(
        requestCode: Int,
        completeAction: (request: CompletableDeferred<ActivityResult>) -> Unit
    ) {
        val pendingRequest = pendingResults[requestCode]
        if(pendingRequest != null) {
            logger.debug(MarkerFactory.getMarker("UID"), "removing pending request: $requestCode")
            // The entry is removed before the action runs, so a second completion for the same
            // code, or one arriving after a timeout, does nothing.
            pendingResults.remove(requestCode)
            completeAction(pendingRequest)
        }
    }

    class ActivityResultTimeoutException : Exception("Timeout while waiting for activity result")
    class ActivityResultException(message: String) : Exception(message)
}
