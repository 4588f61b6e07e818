/*
 * Click handler that sends a fixed result code back through the fragment's navigation, then
 * dismisses the dialog.
 */
package app.permissions

import android.view.View
import app.navigation3.requireNavigation
import com.ixtenix.felis.permissions.PermissionDialogFragment

internal class PermissionDialogClickListener(
    private val fragment: PermissionDialogFragment,
    private val resultCode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.requireNavigation().setResult(resultCode)
        fragment.dismiss()
    }
}
