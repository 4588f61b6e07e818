/*
 * Contract for user support: availability, a dialog, pending messages and the center.
 */
package usersupport

import dialogs.NativeBridge

interface UserSupport {

    suspend fun isAvailable(): Boolean

    fun showDialog()

    fun setListener(listener: NativeBridge.UserSupportListener)

    suspend fun loadMessages(): Boolean

    fun showCenter()
}
