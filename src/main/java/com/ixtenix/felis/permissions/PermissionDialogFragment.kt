/*
 * Builds a permission dialog from navigation arguments: both buttons, the icon and the text come
 * from resource ids, and a zero id hides that button or the icon. A result code of 2 is set on the
 * Navigation in onCreate, before any button is clicked. The positive button gets a
 * PermissionDialogClickListener with code 1 and the cancel button one with code 2.
 */
package com.ixtenix.felis.permissions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import app.navigation3.requireNavigation
import app.permissions.PermissionDialogClickListener
import app.permissions.PermissionDialogFragmentArgs
import com.ixtenix.coloring.R
import databinding.FlsPermissionDialogBinding

class PermissionDialogFragment() : DialogFragment()  {

    val args by navArgs<PermissionDialogFragmentArgs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val nav = requireNavigation()

        nav.setResult(2)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val binding = FlsPermissionDialogBinding.inflate(layoutInflater)

        val btnNegativeId = args.cancelButtonId
        val btnPositiveId = args.positiveButtonId

        // A zero id means no button: it is hidden and gets no listener, so with both ids zero the
        // dialog shows no button at all.
        if (btnPositiveId == 0) {
            binding.btnPositive.isVisible = false
        } else {
            binding.btnPositive.setText(btnPositiveId)
            binding.btnPositive.setOnClickListener(PermissionDialogClickListener(this, 1))
        }

        if (btnNegativeId == 0) {
            binding.btnCancel.isVisible = false
        } else {
            binding.btnCancel.setText(btnNegativeId)
            binding.btnCancel.setOnClickListener(PermissionDialogClickListener(this, 2))
        }

        val icon = args.iconDrawableId

        if (icon != 0) {
            binding.imgIcon.setImageResource(icon)
        } else {
            // Without an icon, the text view's top padding becomes the text spacing dimension,
            // while the other three sides keep their current values.
            binding.imgIcon.isVisible = false
            binding.tvText.setPadding(
                binding.tvText.paddingLeft,
                resources.getDimensionPixelOffset(R.dimen.fls_permission_dialog_text_spacing),
                binding.tvText.paddingRight,
                binding.tvText.paddingBottom
            )

        }

        binding.tvText.setText(args.textId)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(binding.root)
            .create()

        // The dialog is cancelable only when cancelButtonId is nonzero, so a dialog without a
        // cancel button ignores cancel by back press or outside touch.
        isCancelable = btnNegativeId != 0

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return dialog
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
