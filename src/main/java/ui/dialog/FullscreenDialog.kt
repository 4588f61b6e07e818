/*
 * Shows a dialog with the shared system bar handling applied to its window; a null context fails
 * at construction.
 */
package ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.WindowManager

import dialog2.SystemBarsUtils

class FullscreenDialog(context: Context?, themeResId: Int) : Dialog(context!!, themeResId) {
    override fun show() {
        val win = checkNotNull(window)
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        SystemBarsUtils.applyToWindow(win, win.decorView)
        super.show()
        // Focus is blocked only while super.show() runs.
        win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
