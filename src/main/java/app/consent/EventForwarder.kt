/*
 * Forwarding asks the continuation resumer to resume only if it is still active.
 */
package app.consent

import app.permissions.ContinuationResumer

class EventForwarder(
    private val listener: ContinuationResumer,
) {

    fun forward() {
        listener.resumeIfActive()
    }

}
