/*
 * Shows a large indeterminate spinner in a dialog that cannot be cancelled and that hides the
 * system bars while it is up. onCreateDialog creates the spinner and keeps it in a field, so that
 * onPause can schedule a redraw of it.
 */
package com.ixtenix.felis.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment

/**
 * A dialog window that blocks user input while loading.
 */
public class ProgressDialogFragment() : DialogFragment() {

    private var progressBar: ProgressBar? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Kept in a field so onPause can reach the same view that the dialog displays.
        progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleLarge)

        val alertDialog = AlertDialog.Builder(requireContext())
            .setView(progressBar)
            .create()

        isCancelable = false

        alertDialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // The system bars are hidden, and a swipe brings them back only for a moment.
            WindowCompat.getInsetsController(this, decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }

        return alertDialog
    }

    override fun onPause() {
        super.onPause()
        // No redraw is scheduled when the fragment is being removed.
        if (isRemoving) return

        // A local copy gives the delayed lambda a stable reference. The spinner is invalidated 200
        // ms after the pause.
        val bar = progressBar
        bar?.postDelayed({ bar.invalidate() }, 200)
    }
}
