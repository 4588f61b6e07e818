/*
 * Keeps the progress bar's root layout and its fill image view, so callers can reach the fill
 * without looking it up again.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the fls_ls_progress_bar layout that the progress bar keeps.
 */
public final class ProgressBarBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView progressBarFill;

    /**
     * Both views are only stored; the caller supplies them already inflated.
     */
    public ProgressBarBinding(@NonNull ConstraintLayout root, @NonNull ImageView progressBarFill) {
        this.root = root;
        this.progressBarFill = progressBarFill;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
