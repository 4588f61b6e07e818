/*
 * Polls a PromoImageHandler until its done flag is set, then binds the image into the target
 * ImageView through the owner's bindCreative and passes the animate flag along.
 */
package app.promo.news;

import android.os.Handler;
import android.widget.ImageView;

import app.promo.image.PromoImageHandler;

public final class DelayedImageRunnable implements Runnable {
    public final SelsaNixView owner;
    public final PromoImageHandler bitmapData;
    public final Handler handler;
    public final ImageView imageView;
    public final boolean animate;

    public DelayedImageRunnable(final SelsaNixView owner, final PromoImageHandler bitmapData, final Handler handler, final ImageView imageView, final boolean animate) {
        this.owner = owner;
        this.bitmapData = bitmapData;
        this.handler = handler;
        this.imageView = imageView;
        this.animate = animate;
    }

    @Override
    public final void run() {
        if (!bitmapData.done) {
            // While the image is not ready, it reposts itself on the same handler to check again
            // 500 ms later, with no limit on retries.
            handler.postDelayed(this, 500L);
        } else {
            owner.bindCreative(imageView, bitmapData, animate);
        }
    }
}
