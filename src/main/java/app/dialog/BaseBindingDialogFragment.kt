/*
 * Base for dialog fragments whose content comes from a view binding that the subclass supplies.
 * The dialog is styled once in onCreateDialog. The binding is created in onCreateView and dropped
 * in onDestroy. These three overrides are final, so subclasses only provide the inflate function.
 */
package app.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

abstract class BaseBindingDialogFragment<VB : ViewBinding> : DialogFragment() {

    private var _binding: VB? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroy.
     */
    val binding: VB get() = _binding!!

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Taps outside the dialog do not close it; back-press cancellation is left to the
        // fragment's cancelable setting.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false leaves attaching the root to the container to the fragment machinery.
        val binding = getBindingInflater().invoke(LayoutInflater.from(context), container, false)
        _binding = binding
        return binding.root
    }

    final override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Must match the shape of a view binding's inflate(inflater, parent, attachToParent).
     */
    abstract fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> VB
}
