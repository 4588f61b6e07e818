/*
 * Holds the views of a confirmation dialog layout: the root, a title and a message text view, a
 * negative and a positive button, a spacer and a second container layout. The constructor only
 * stores the views it is given, and getRoot hands back the stored root.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the fls_ui_confirmation_dialog layout.
 */
public final class FlsUiConfirmationDialogBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final AppCompatButton btnNegative;
    @NonNull
    public final AppCompatButton btnPositive;
    @NonNull
    public final Space buttonSpace;
    @NonNull
    public final LinearLayout buttonsContainer;
    @NonNull
    public final TextView tvMessage;
    @NonNull
    public final TextView tvTitle;

    /**
     * The binding looks up nothing itself, so every view must already exist and be non-null when
     * it is built.
     */
    public FlsUiConfirmationDialogBinding(@NonNull LinearLayout root, @NonNull AppCompatButton btnNegative,
            @NonNull AppCompatButton btnPositive, @NonNull Space buttonSpace, @NonNull LinearLayout buttonsContainer,
            @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
        this.root = root;
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
        this.buttonSpace = buttonSpace;
        this.buttonsContainer = buttonsContainer;
        this.tvMessage = tvMessage;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the same LinearLayout that was stored as root.
        return root;
    }
}
