/*
 * Function object that passes its fixed enabled flag to each callback's onResult.
 */
package app.navigation4

import com.ixtenix.felis.navigation.Navigation

class ApplyEnabledAction(
    val enabled: Boolean
) : (Navigation.ResultCallback) -> Unit {
    override fun invoke(callback: Navigation.ResultCallback) {
        callback.onResult(enabled)
    }
}
