package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

/**
 * A {@link View.OnTouchListener} that passes touch events outside the dialog's content to the
 * given {@link Dialog}.
 */
public final class OutsideTouchListener implements View.OnTouchListener {

    public final int left;
    public final int top;
    public final int touchSlop;
    @NonNull
    public final Dialog dialog;

    /**
     * Creates a new listener, which passes touch events outside the dialog's content to the
     * given {@link Dialog}.
     *
     * @param dialog The dialog, to which the touch events should be dispatched, as a {@link
     *               Dialog}. The dialog may not be null
     * @param insets The bounds of the dialog window as an instance of the class {@link Rect}.
     *               The insets may not be null
     */
    public OutsideTouchListener(@NonNull final Dialog dialog, @NonNull final Rect insets) {

        this.dialog = dialog;
        this.left = insets.left;
        this.top = insets.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();

    }


    @Override
    public boolean onTouch(@NonNull final View v, @NonNull final MotionEvent event) {
        View content = v.findViewById(android.R.id.content);
        int dialogLeft = left + content.getLeft();
        int dialogRight = dialogLeft + content.getWidth();
        int dialogTop = top + content.getTop();
        int dialogBottom = dialogTop + content.getHeight();
        RectF dialogBounds = new RectF(dialogLeft, dialogTop, dialogRight, dialogBottom);

        if (!dialogBounds.contains(event.getX(), event.getY())) {
            MotionEvent outsideEvent = MotionEvent.obtain(event);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Below Android 9, send a down event placed just beyond the touch slop outside
                // the window.
                outsideEvent.setAction(MotionEvent.ACTION_DOWN);
                outsideEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
            }

            v.performClick();
            return dialog.onTouchEvent(outsideEvent);

        } else {
            return false;
        }
    }

}
