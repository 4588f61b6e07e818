/*
 * Exposes the generated inflate function of the user support dialog binding as a plain function
 * object.
 */
package usersupport2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixtenix.felis.usersupport.databinding.FelisUserSupportDialogBinding

object UserSupportDialogInflater : (LayoutInflater, ViewGroup?, Boolean) -> FelisUserSupportDialogBinding
        by FelisUserSupportDialogBinding::inflate
