/*
 * Shows a progress bar whose fill image slides horizontally. Progress is expressed as the fill's
 * translationX, from minus its full width for empty to zero for full. setProgress cancels any
 * running animation and then animates from the previous target to the new one. The same listener
 * is attached to each new animator.
 */
package com.ixtenix.felis.loadingscreen.core.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.ixtenix.coloring.R
import databinding.ProgressBarBinding
import listener.ProgressAnimatorListener

public class ProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding: ProgressBarBinding
    private val animatorListener: ProgressAnimatorListener = ProgressAnimatorListener(this)
    private var animator: ObjectAnimator? = null
    /**
     * This records the last target translation, which is where the next animation starts. It is
     * replaced with minus the fill width the first time setProgress finds the fill not visible.
     */
    private var currentTranslation: Float = Int.MAX_VALUE.toFloat()

    init {
        // The layout is inflated without a parent and then added as the only child. The mask is
        // looked up only so that a layout missing it fails right here.
        val view = LayoutInflater.from(context).inflate(R.layout.fls_ls_progress_bar, null, false)
        val progressBarFill = ViewBindings.findChildViewById<ImageView>(view, R.id.progressBarFill)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.progressBarFill)
            )
        ViewBindings.findChildViewById<ProgressBarMaskView>(view, R.id.progressBarMask)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.progressBarMask)
            )
        val root = view as ConstraintLayout
        binding = ProgressBarBinding(root, progressBarFill)
        addView(root)
    }

    public fun setProgress(progress: Float) {
        animator?.cancel()
        val progressBarFill = binding.progressBarFill
        // On first use the fill is shown and moved fully out to the left, so the bar starts empty;
        // this relies on measuredWidth, which is 0 before measurement.
        if (progressBarFill.visibility != View.VISIBLE) {
            progressBarFill.visibility = View.VISIBLE
            currentTranslation = -progressBarFill.measuredWidth.toFloat()
            progressBarFill.translationX = currentTranslation
        }
        // For example, a width of 200 and progress 0.25 give 0.75 × -200 = -150, so 50 px of fill
        // are visible, and progress 1 gives 0.
        val targetTranslation =
            (1 - progress) * -progressBarFill.measuredWidth
        // Only an exact 1.0 jumps straight to the end without animating; a value such as 0.9999
        // still animates.
        if (progress == 1.0f) {
            progressBarFill.translationX = targetTranslation
        } else {
            val animator = ObjectAnimator.ofFloat(
                progressBarFill,
                "translationX",
                currentTranslation,
                targetTranslation
            )
            animator.addListener(animatorListener)
            animator.start()
            // Kept so the next call can cancel it before starting another.
            this.animator = animator
        }
        // This is set to the target even if the animation is later cancelled partway through, so
        // the next animation starts from that target rather than from where the fill actually
        // stopped.
        currentTranslation = targetTranslation
    }
}
