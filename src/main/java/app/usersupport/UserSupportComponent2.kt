/*
 * Exposes the user support settings and a way to show its dialog.
 */
package app.usersupport

import usersupport.UserSupportImpl
import com.ixtenix.felis.usersupport.dialog.UserSupportDialogFragment

interface UserSupportComponent2 {

    fun getSettings(): UserSupportImpl

    fun showDialog(dialogFragment: UserSupportDialogFragment)
}
