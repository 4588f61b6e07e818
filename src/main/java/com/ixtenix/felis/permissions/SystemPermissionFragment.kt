/*
 * Asks the system for one manifest permission and reports the outcome through Navigation. onCreate
 * records a cancelled result with granted false. The activity-result callback then sets RESULT_OK
 * with the real answer and pops the back stack.
 */
package com.ixtenix.felis.permissions

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import app.navigation3.requireNavigation
import app.permissions.SystemPermissionFragmentArgs

class SystemPermissionFragment : Fragment() {

    val args by navArgs<SystemPermissionFragmentArgs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val nav = requireNavigation()
        val permission = Permission.fromName(args.manifestPermission)

        nav.setResult(
            RESULT_CANCELED, bundleOf(
                "permission" to permission,
                "granted" to false
            )
        )

        // Registration runs on every onCreate, because the Activity Result API needs it before the
        // fragment starts; launching only on a fresh creation keeps a recreated fragment from
        // asking twice.
        val startForResult = registerForActivityResult(ActivityResultContracts.RequestPermission(), ::onSystemRequestResult)

        if (savedInstanceState == null) {
            startForResult.launch(args.manifestPermission)
        }
    }

    private fun onSystemRequestResult(granted: Boolean) {
        val permission = Permission.fromName(args.manifestPermission)
        val nav = requireNavigation()
        // RESULT_OK marks that the system answered: a denial still uses RESULT_OK, with granted
        // false.
        nav.setResult(
            RESULT_OK, bundleOf(
                "permission" to permission,
                "granted" to granted
            )
        )
        nav.popBackStack()
    }

    companion object {

    }
}
