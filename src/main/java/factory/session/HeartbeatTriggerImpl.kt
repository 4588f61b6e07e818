/*
 * Sends a heartbeat for the current session while the app is in the foreground and no successful
 * heartbeat is saved for this or a later session id. Foreground, UID and session events all lead
 * to triggerIfForeground, which runs at most one coroutine at a time under the instance lock. A
 * new session cancels a job started for an older one.
 */
package factory.session

import app.lazy.LogUtils
import com.ixtenix.felis.core.session.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.slf4j.MarkerFactory
import dagger.Lazy
import uid.UidRetriever
import uid.UidRetriever.UidListener

internal class HeartbeatTriggerImpl(
    private val session: Session,
    private val uidRetriever: UidRetriever,
    private val request: HeartbeatRequest,
    private val repository: HeartbeatRepository,
    private val scope: Lazy<CoroutineScope>
) : HeartbeatTrigger, Session.SessionListener, UidListener {

    /**
     * Non-null while a heartbeat coroutine runs, and new triggers are skipped then.
     */
    private var heartbeatCoroutineJob: Job? = null

    /**
     * Session id the running job was started for, so a session event can tell whether that job is
     * stale.
     */
    private var triggerForSessionId: Long? = null
    private var inForeground: Boolean = false

    override fun register() {
        session.addListener(this)
        uidRetriever.addListener(this)
    }

    override fun onForeground() {
        LogUtils.getLogger().debug(MarkerFactory.getMarker("Heartbeat"), "Foreground")

        inForeground = true
        triggerIfForeground()
    }

    override fun onUidChanged(newUid: String) {
        LogUtils.getLogger().debug(MarkerFactory.getMarker("Heartbeat"), "UID changed")
        triggerIfForeground()
    }

    override fun onSessionEvent() {
        LogUtils.getLogger().debug(MarkerFactory.getMarker("Heartbeat"), "New session")
        synchronized(this) {
            // Example: a job started for session 4 while the session is now 5 is cancelled, so the
            // trigger below can start one for session 5.
            if (triggerForSessionId != null && triggerForSessionId!! != session.sessionId) {
                heartbeatCoroutineJob?.cancel()
                heartbeatCoroutineJob = null
            }
        }
        triggerIfForeground()
    }

    private fun triggerIfForeground() {
        // A trigger in the background is dropped, and the next onForeground call tries again.
        if (!inForeground) {
            // App in background, will try later
            return
        }

        synchronized(this) {
            if (heartbeatCoroutineJob != null) {
                //Already in progress
                return
            }

            triggerForSessionId = session.sessionId
            heartbeatCoroutineJob = scope.get().launch {
                if (shouldTrigger()) {
                    // Only a sent heartbeat is saved. A cancelled job must not save, because
                    // sessionId now belongs to the new session and saving it would suppress that
                    // heartbeat.
                    if (request.sendRequest() && isActive) {
                        repository.saveLastSessionId(session.sessionId)
                    }
                }

                // A cancelled job leaves the fields alone, because onSessionEvent has already
                // cleared them and a newer job may own them.
                if (isActive) {
                    synchronized(this@HeartbeatTriggerImpl) {
                        triggerForSessionId = null
                        heartbeatCoroutineJob = null
                    }
                }
            }
        }
    }

    private suspend fun shouldTrigger(): Boolean {
        val lastHeartbeatId = repository.getLastSessionId()
        // Should trigger if no heartbeat was stored yet, or if it was stored for an earlier session
        return lastHeartbeatId == null || lastHeartbeatId < session.sessionId
    }

}
