package app.dialog

import com.ixtenix.felis.usersupport.dialog.UserSupportDialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * The user support case of [ActionClickListener], moved here verbatim: no code creates it, and the
 * `navigateToUserSupport` it calls exists nowhere in the tree (the user support fragment's
 * `fetchAndNavigate` does that work).
 */
class ActionClickListenerUnusedCases(
    private val kind: Int,
    private val target: Any,
) {
    fun onClick() {
        when (kind) {
            else -> {
                val fragment = target as UserSupportDialogFragment
                // Dismisses the dialog first, then navigates in lifecycleScope, which is cancelled
                // if the fragment is destroyed.
                fragment.dialog?.dismiss()
                fragment.lifecycleScope.launch {
                    fragment.navigateToUserSupport()
                }
            }
        }
    }
}
