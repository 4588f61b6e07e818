/*
 * Click handler that reports result 1 through the fragment's navigation and then dismisses the
 * confirmation dialog.
 */
package app.dialog

import android.view.View
import com.ixtenix.felis.ui.dialog.ConfirmationDialogFragment
import app.navigation3.requireNavigation

class ConfirmDialogClickListener(private val fragment: ConfirmationDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.requireNavigation().setResult(1)
        fragment.dismiss()
    }
}
