/*
 * Inflates the permission dialog layout and exposes its root, icon, text and two buttons. The
 * private constructor finds each of these views once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ixtenix.coloring.R;

/**
 * Views of the fls_permission_dialog layout.
 */
public final class FlsPermissionDialogBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final ImageView imgIcon;
    @NonNull
    public final TextView tvText;
    @NonNull
    public final Button btnPositive;
    @NonNull
    public final Button btnCancel;

    private FlsPermissionDialogBinding(@NonNull LinearLayout root) {
        this.root = root;
        this.imgIcon = root.findViewById(R.id.img_icon);
        this.tvText = root.findViewById(R.id.tv_text);
        this.btnPositive = root.findViewById(R.id.btn_positive);
        this.btnCancel = root.findViewById(R.id.btn_cancel);
    }

    @NonNull
    public static FlsPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with a null parent, so the XML layout_ attributes of the root are not applied
        // and the caller attaches the view itself; the root must be a LinearLayout for the cast to
        // succeed.
        return new FlsPermissionDialogBinding((LinearLayout) inflater.inflate(R.layout.fls_permission_dialog, null, false));
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
