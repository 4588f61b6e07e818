package dialog2

import android.view.View

class ImmersiveListener(
    val controller: ImmersiveController
) : View.OnSystemUiVisibilityChangeListener {
    /**
     * Reads contentView, which attach assigns before this listener is registered.
     */
    override fun onSystemUiVisibilityChange(visibility: Int) {
        // Only registered below API 30; reapplies the system bar setup on visibility changes
        SystemBarsUtils.applyToActivity(
            controller.activity,
            controller.contentView
        )
    }

}
