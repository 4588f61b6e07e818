/*
 * Writes the uid to the ".uid" file that LocalFileUidProvider reads, holding its LOCK and
 * withExclusiveLock during the write. It then reports either a save event or a save-failed
 * analytics event, never both.
 */
package app.uid

import app.util.withExclusiveLock
import events.UidEvent
import org.slf4j.MarkerFactory
import java.io.File
import java.io.FileOutputStream

internal class SaveUidCoroutine(
    val provider: LocalFileUidProvider,
    val uid: String
) {
    suspend fun run() {
        try {
            synchronized(LocalFileUidProvider.LOCK) {
                val file = File(provider.context.filesDir, ".uid")
                // FileOutputStream truncates any earlier content, and the uid is written with no
                // line break, so the reader's readLine returns it whole.
                FileOutputStream(file).withExclusiveLock {
                    it.write(uid.toByteArray())
                }
            }
        } catch (ex: Throwable) {
            provider.logger.error(MarkerFactory.getMarker("UID"), "failed to save uid", ex)
            provider.analytics.logEventIfActive(
                UidEvent.SaveFailed(
                    event = "uid",
                    operation = "save-failed",
                    isReturnFile = true,
                    fileException = ex.stackTraceToString(),
                    uid = uid
                )
            )
            return
        }
        provider.analytics.logEventIfActive(
            UidEvent.Save(
                event = "uid",
                operation = "save",
                isReturnFile = true,
                uid = uid
            )
        )
    }
}
