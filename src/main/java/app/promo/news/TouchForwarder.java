/*
 * Sends every touch event to the host's gestureDetector and returns true, so the touched view's
 * own onTouchEvent is never called.
 */
package app.promo.news;

import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder implements View.OnTouchListener {
    public final SelsaNixView host;

    public TouchForwarder(final SelsaNixView host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        host.gestureDetector.onTouchEvent(event);
        return true;
    }
}
