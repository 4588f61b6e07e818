/*
 * Loops while the scope is active, calling pause on the session manager every 30 seconds.
 */
package session

import com.ixtenix.felis.core.session.SessionImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun savePeriodically(scope: CoroutineScope, sessionManager: SessionImpl) {
    while (scope.isActive) {
        delay(30000L)
        sessionManager.pause()
    }
}
