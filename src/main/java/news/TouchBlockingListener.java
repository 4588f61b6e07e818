/*
 * Touch listener returning true for each event, so the view's onTouchEvent is skipped for every
 * event the listener sees.
 */
package news;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlockingListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
}
