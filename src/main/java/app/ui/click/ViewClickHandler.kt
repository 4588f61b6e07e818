/*
 * Click listener that branches on kind: 0 passes target to c_2.a, and any other value dismisses
 * the target fragment's dialog if one exists. A target of the wrong type throws
 * ClassCastException.
 */
package app.ui.click

import android.view.View
import androidx.media3.ui.c_2
import com.ixtenix.felis.usersupport.dialog.UserSupportDialogFragment

class ViewClickHandler(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> c_2.a(target as c_2)
            else -> (target as UserSupportDialogFragment).dialog?.dismiss()
        }
    }
}
