/*
 * Builds an alert dialog from a title, message and up to two button labels passed as navigation
 * arguments. onCreateDialog inflates the layout, looks up each required child view and fills in
 * the text. A button whose label equals the sentinel string is hidden rather than shown, and the
 * spacer between the buttons goes with it. When both buttons are hidden, the whole button row is
 * hidden too.
 */
package com.ixtenix.felis.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import app.dialog.ActionClickListener
import app.dialog.ConfirmDialogClickListener
import app.dialog.ConfirmationDialogFragmentArgs
import com.ixtenix.coloring.R
import databinding.FlsUiConfirmationDialogBinding
import androidx.navigation.NavArgsLazy as ArgsLazy
import androidx.viewbinding.ViewBindings as ChildViewFinder

/**
 * A dialog window that displays a message to the user.
 */
public open class ConfirmationDialogFragment() : DialogFragment() {
    /**
     * Arguments are read lazily on first access, so a fragment created without an arguments bundle
     * fails here with IllegalStateException and not at construction.
     */
    private val args: ConfirmationDialogFragmentArgs by ArgsLazy(ConfirmationDialogFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    public companion object {
        public const val defaultCode: Int = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutView = layoutInflater.inflate(R.layout.fls_ui_confirmation_dialog, null, false)

        // Every lookup goes through requireChild, so a layout missing any of these IDs fails at
        // once with the resource name in the message.
        val btnNegative = requireChild(layoutView, R.id.btn_negative) as AppCompatButton
        val btnPositive = requireChild(layoutView, R.id.btn_positive) as AppCompatButton
        val buttonSpace = requireChild(layoutView, R.id.button_space) as Space
        val buttonsContainer = requireChild(layoutView, R.id.buttons_container) as LinearLayout
        val tvMessage = requireChild(layoutView, R.id.tv_message) as TextView
        val tvTitle = requireChild(layoutView, R.id.tv_title) as TextView
        val rootLayout = layoutView as LinearLayout

        FlsUiConfirmationDialogBinding(
            rootLayout,
            btnNegative,
            btnPositive,
            buttonSpace,
            buttonsContainer,
            tvMessage,
            tvTitle,
        )

        tvTitle.text = args.title
        tvMessage.text = args.message

        // A label equal to "Destination.DEFAULT_VALUE" means no positive button: the button and
        // the spacer become GONE.
        args.positiveButton
            .takeIf { it != "Destination.DEFAULT_VALUE" }
            ?.let {
                btnPositive.apply {
                    text = it
                    setOnClickListener(ConfirmDialogClickListener(this@ConfirmationDialogFragment))
                }
            } ?:
            run {
                btnPositive.visibility = View.GONE
                buttonSpace.visibility = View.GONE
            }

        // The negative button follows the same rule. The spacer is hidden if either button is
        // absent, since it only separates two visible buttons.
        args.negativeButton
            .takeIf { it != "Destination.DEFAULT_VALUE" }
            ?.let {
                btnNegative.apply {
                    text = it
                    setOnClickListener(ActionClickListener(0, this@ConfirmationDialogFragment))
                }
            } ?:
            run {
                btnNegative.visibility = View.GONE
                buttonSpace.visibility = View.GONE
            }

        // The container is hidden only when neither button is VISIBLE. For example, with just a
        // negative label the row stays and shows one button with no spacer.
        if (btnPositive.visibility != View.VISIBLE &&
            btnNegative.visibility != View.VISIBLE
        ) {
            buttonsContainer.visibility = View.GONE
        }

        val alertDialog = AlertDialog.Builder(requireContext()).setView(rootLayout).create()
        // The flag is set on the DialogFragment, which applies it to the dialog it shows.
        isCancelable = args.isCancelable

        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return alertDialog
    }

    // Finds a required child view, throwing if it is missing from the layout.
    private fun requireChild(root: View, id: Int): View =
        ChildViewFinder.findChildViewById<View>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}
