/*
 * View binding for a promo item whose root is a FrameLayout. It keeps that root and returns it
 * from getRoot, which is how ViewBinding callers reach the inflated layout.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import androidx.viewbinding.ViewBinding;

public final class PromoItemBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    public PromoItemBinding(@NonNull final FrameLayout root, @NonNull final AppCompatButton ctaPrimaryButton, @NonNull final AppCompatButton ctaSecondaryButton, @NonNull final ImageView image, @NonNull final TextView messageText) {
        this.root = root;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
