/*
 * Reads a uid from the content URI in an intent's data and reports each failure to the owning
 * IntentUidProvider's analytics, along with the request code and return flag. The file descriptor
 * is opened through the owner's context, its first line is read inside withSharedLock, and the
 * owner's logger records each outcome. Any thrown error, or a missing or empty first line, makes
 * run return null.
 */
package app.uid

import android.content.Intent
import app.util.withSharedLock
import events.UidEvent
import java.io.FileInputStream
import java.io.FileNotFoundException
import org.slf4j.MarkerFactory

internal class IntentFileReader(
    private val intent: Intent,
    private val owner: IntentUidProvider,
    private val requestCode: Int,
    private val isReturnFlag: Boolean
) {
    suspend fun run(): String? {
        val uri = intent.data ?: return null
        // Strips the action suffix to name the event: an action "pkg.ACTION_RETURN_FILE" gives
        // "pkg", while a null action or one with any other ending gives "unknown".
        val eventName = intent.action?.takeIf { it.endsWith(".ACTION_RETURN_FILE") }?.replace(".ACTION_RETURN_FILE", "") ?: "unknown"
        owner.logger.debug(MarkerFactory.getMarker("UID"), "reading uid from file: ${intent.data}")
        var uid: String? = null
        try {
            // If the resolver returns no descriptor, uid stays null and the empty-uid branch below
            // reports it.
            owner.context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                val inputStream = FileInputStream(pfd.fileDescriptor)
                uid = inputStream.withSharedLock { it.bufferedReader().readLine() }
            }
        } catch (ex: FileNotFoundException) {
            owner.logger.debug(MarkerFactory.getMarker("UID"), "uid file not found", ex)
            owner.analytics.logEventIfActive(
                UidEvent.Failure(
                    eventName,
                    "FileProvider",
                    null,
                    ex,
                    requestCode,
                    isReturnFlag
                )
            )
            return null
        } catch (ex: SecurityException) {
            owner.logger.debug(MarkerFactory.getMarker("UID"), "no permission to read uid file", ex)
            owner.analytics.logEventIfActive(
                UidEvent.Failure(
                    eventName,
                    "FileProvider",
                    null,
                    ex,
                    requestCode,
                    isReturnFlag
                )
            )
            return null
        } catch (ex: Throwable) {
            owner.logger.error(MarkerFactory.getMarker("UID"), "failed to read uid file", ex)
            owner.analytics.logEventIfActive(
                UidEvent.Failure(
                    eventName,
                    "FileProvider",
                    null,
                    ex,
                    requestCode,
                    isReturnFlag
                )
            )
            return null
        }
        // readLine yields null for an empty file, so empty content also ends up in the failure
        // branch.
        return if (!uid.isNullOrEmpty()) {
            owner.logger.debug(MarkerFactory.getMarker("UID"), "received uid from file: $uid")
            uid
        } else {
            owner.logger.debug(MarkerFactory.getMarker("UID"), "uid is null or empty")
            owner.analytics.logEventIfActive(
                UidEvent.Failure(
                    eventName,
                    "FileProvider",
                    "uid is null or empty",
                    null,
                    requestCode,
                    isReturnFlag
                )
            )
            null
        }
    }
}
