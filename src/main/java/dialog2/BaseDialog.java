/*
 * Dialog with a final show that applies SystemBarsUtils to the window and its decor view, then
 * shows the dialog while the window is briefly non-focusable.
 */
package dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void show() {
        Window window = getWindow();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        SystemBarsUtils.applyToWindow(window, window.getDecorView());
        super.show();
        // Cleared only after super.show, so the window cannot take input focus at the moment it
        // first appears.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
