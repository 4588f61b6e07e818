/*
 * Keeps the uid in a ".uid" file under the app's files directory and reads it back, running both
 * the read and the save on the injected dispatcher. Reading, and saving through SaveUidCoroutine,
 * both hold the companion LOCK, so inside this process a read never overlaps a write of the same
 * file.
 */
package app.uid

import android.content.Context
import analytics3.BaseAnalytics
import app.lazy.LogUtils.getLogger
import app.util.withSharedLock
import events.UidEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.slf4j.MarkerFactory
import java.io.File
import java.io.FileInputStream

/**
 * UidProvider implementation that fetches, saves and stores uid from local file.
 */
internal class LocalFileUidProvider(
    val context: Context,
    val analytics: BaseAnalytics,
    val dispatcher: CoroutineDispatcher
) : UidProvider {

    val logger = getLogger()

    companion object {
        // One monitor shared by every instance and by SaveUidCoroutine.
        val LOCK = Any()
    }

    suspend fun saveUid(uid: String) = withContext(dispatcher) { SaveUidCoroutine(this@LocalFileUidProvider, uid).run() }

    override suspend fun provideUid(): String? {
        return withContext(dispatcher) {
            var exception: Throwable? = null
            var uid = synchronized(LOCK) {
                val path = context.filesDir
                val file = File(path, ".uid")
                // A missing file returns null without reporting a LoadFailed event.
                if (!file.exists()) {
                    return@withContext null
                }
                val result: String? = try {
                    FileInputStream(file).withSharedLock { it.bufferedReader().readLine() }
                } catch (ex: Throwable) {
                    exception = ex
                    null
                }
                result
            }

            if (uid.isNullOrEmpty() || uid == "null") {
                analytics.logEventIfActive(
                    UidEvent.LoadFailed(
                        event = "uid",
                        operation = "load-failed",
                        isReturnFile = true,
                        fileException = (
                            exception ?: Exception("Invalid file content")
                        ).stackTraceToString()
                    )
                )
                logger.debug(MarkerFactory.getMarker("UID"), "fetched uid is invalid")
                return@withContext null
            } else {
                logger.debug(MarkerFactory.getMarker("UID"), "received uid from local file: $uid")
                uid
            }
        }
    }
}
