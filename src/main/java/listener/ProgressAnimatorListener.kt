package listener

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Redraws the progress bar when a fill animation ends, so its mask is drawn over the final fill.
 */
class ProgressAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.invalidate()
    }
}
