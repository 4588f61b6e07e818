/*
 * Holds the four views of a data screen: the root frame, a content container frame, an error text
 * view and a progress view, each stored as given.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the ui_fragment_data layout.
 */
public final class UiFragmentDataBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;
    @NonNull
    public final FrameLayout contentContainer;
    @NonNull
    public final TextView errorView;
    /**
     * Typed as a plain View, so any kind of view can serve as the progress indicator.
     */
    @NonNull
    public final View progressView;

    public UiFragmentDataBinding(@NonNull FrameLayout root, @NonNull FrameLayout contentContainer,
            @NonNull TextView errorView, @NonNull View progressView) {
        this.root = root;
        this.contentContainer = contentContainer;
        this.errorView = errorView;
        this.progressView = progressView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
