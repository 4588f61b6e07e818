/*
 * Inflates the user support dialog layout and holds its root and three child views, looked up by
 * id. inflate always inflates the layout unattached and adds the root to parent itself when asked.
 * The private constructor then finds each child view once.
 */
package com.ixtenix.felis.usersupport.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtenix.coloring.R;

/**
 * Views of the felis_user_support_dialog layout.
 */
public final class FelisUserSupportDialogBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final Button newMessageButton;

    @NonNull
    public final Button closeButton;

    private FelisUserSupportDialogBinding(@NonNull LinearLayout root) {
        this.root = root;
        this.messageText = root.findViewById(R.id.messageText);
        this.newMessageButton = root.findViewById(R.id.newMessageButton);
        this.closeButton = root.findViewById(R.id.closeButton);
    }

    @NonNull
    public static FelisUserSupportDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false, so the call returns the layout's own root rather than
        // parent, and attaching happens separately below.
        View root = inflater.inflate(R.layout.felis_user_support_dialog, parent, false);
        // parent must be non-null whenever attachToParent is true, otherwise addView is called on
        // null.
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root to be a LinearLayout, otherwise it throws
        // ClassCastException.
        return new FelisUserSupportDialogBinding((LinearLayout) root);
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
