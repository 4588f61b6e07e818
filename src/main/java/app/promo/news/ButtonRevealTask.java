/*
 * Runnable that makes both of the owner's arrow views visible when it runs and changes nothing
 * else.
 */
package app.promo.news;

import android.view.View;

public final class ButtonRevealTask implements Runnable {
    public final SelsaNixController owner;

    public ButtonRevealTask(final SelsaNixController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.arrowLeft.setVisibility(View.VISIBLE);
        owner.arrowRight.setVisibility(View.VISIBLE);
    }
}
