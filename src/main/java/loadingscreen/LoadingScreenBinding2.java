/*
 * View binding that holds the root ConstraintLayout of a loading screen together with its image,
 * outline title and progress bar views, all marked non-null.
 */
package loadingscreen;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtenix.felis.loadingscreen.core.ui.OutlineTextView;
import com.ixtenix.felis.loadingscreen.core.ui.ProgressBarView;

public final class LoadingScreenBinding2 implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView image;

    @NonNull
    public final OutlineTextView title;

    @NonNull
    public final ProgressBarView progressBar;

    /**
     * Stores the four views as given; no lookup or inflation happens here.
     */
    public LoadingScreenBinding2(@NonNull final ConstraintLayout root,
            @NonNull final ImageView image, @NonNull final OutlineTextView title,
            @NonNull final ProgressBarView progressBar) {
        this.root = root;
        this.image = image;
        this.title = title;
        this.progressBar = progressBar;
    }

    /**
     * Returns the ConstraintLayout, meeting the ViewBinding contract so code that needs only the
     * root view can take this binding.
     */
    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
