/*
 * Lets the engine check support availability and pending messages, and open either.
 */
package com.ixtenix.engine.usersupport

/**
 * Engine-facing user support.
 */
interface UserSupportBinding {
    fun isAvailable(): Boolean

    fun isMessagePending(): Boolean

    fun showCenter()

    fun showPendingMessage()
}
