/*
 * Ties an AnimatorSet to a view's window attachment. It starts the set when the view attaches and
 * cancels it on detach, so repeating animations stop while the view is detached.
 */
package app.promo.news;

import android.animation.AnimatorSet;
import android.view.View;

public final class AnimatorAttachListener implements View.OnAttachStateChangeListener {
    public final AnimatorSet animatorSet;

    public AnimatorAttachListener(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    @Override
    public final void onViewAttachedToWindow(final View view)
    {
        this.animatorSet.start();
    }

    @Override
    public final void onViewDetachedFromWindow(final View view)
    {
        this.animatorSet.cancel();
    }
}
