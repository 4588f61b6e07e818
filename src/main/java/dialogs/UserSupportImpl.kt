/*
 * Adapts a UserSupport service to the engine-facing UserSupportBinding. Queries run through
 * runBlockingWithTimeout and block the caller, while actions record a tagged breadcrumb before
 * forwarding to the service.
 */
package dialogs

import app.concurrent.CoroutineCompat.runBlockingWithTimeout
import app.engine.EngineMessenger
import com.ixtenix.engine.usersupport.UserSupportBinding
import reporting.ErrorReporter
import usersupport.UserSupport

class UserSupportImpl(
    private val engineMessenger: EngineMessenger,
    private val userSupport: UserSupport,
) : UserSupportBinding {

    init {
        // Attaches a listener at construction whose owner is the engine messenger.
        userSupport.setListener(object : NativeBridge.UserSupportListener {
            override val owner = engineMessenger })
    }

    override fun isAvailable(): Boolean {
        // A null from runBlockingWithTimeout becomes false, so an unanswered query reads as
        // unavailable.
        return runBlockingWithTimeout { userSupport.isAvailable() } ?: false
    }

    override fun isMessagePending(): Boolean {
        return runBlockingWithTimeout { userSupport.loadMessages() } ?: false
    }

    override fun showCenter() {
        ErrorReporter.recordTaggedBreadcrumb(
            tag = "UserSupportBinding",
            message = "showCenter",
        )
        userSupport.showCenter()
    }

    override fun showPendingMessage() {
        ErrorReporter.recordTaggedBreadcrumb(
            tag = "UserSupportBinding",
            message = "showPendingMessage",
        )
        userSupport.showDialog()
    }
}
