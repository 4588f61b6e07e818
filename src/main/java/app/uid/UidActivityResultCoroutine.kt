/*
 * Asks an external provider for a uid by launching UidRequestActivity with the original intent and
 * a new request code. It then suspends until the handler completes the matching deferred or ten
 * seconds pass.
 */
package app.uid

import android.content.Context
import android.content.Intent
import com.ixtenix.felis.core.info.uid.provider.UidRequestActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.slf4j.MarkerFactory

internal class UidActivityResultCoroutine(
    private val handler: UidRequestActivitiesHandler,
    private val context: Context,
    private val intent: Intent
) {
    suspend fun run(): UidRequestActivitiesHandler.ActivityResult {
        // Codes run from 1 to Integer.MAX_VALUE - 1: after 2147483646, the next increment reaches
        // the maximum and resets to 1.
        handler.requestCounter++
        if (handler.requestCounter == Integer.MAX_VALUE) handler.requestCounter = 1
        val request = CompletableDeferred<UidRequestActivitiesHandler.ActivityResult>()
        handler.pendingResults.put(handler.requestCounter, request)
        val requestCode = handler.requestCounter
        val activityIntent = Intent(context, UidRequestActivity::class.java)
        // Android requires this flag when an activity is started from a non-activity context.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("argIntent", intent)
        activityIntent.putExtra("argReqCode", handler.requestCounter)
        context.startActivity(activityIntent)
        val result = withTimeoutOrNull(10000) {
            request.await()
        } ?: throw UidRequestActivitiesHandler.ActivityResultTimeoutException().also {
            handler.pendingResults.remove(requestCode)
            handler.logger.error(MarkerFactory.getMarker("UID"), "request timeout from external provider")
        }
        return result
    }
}
