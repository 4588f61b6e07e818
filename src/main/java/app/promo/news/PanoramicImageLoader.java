/*
 * Decodes a promo creative's image bytes into the owner's one-slot bitmap array on whatever thread
 * runs it, then moves to the activity's UI thread to show the result. There, a panoramic image
 * outside preview is scaled to the view's height and its overflow is recorded in maxOffset. Any
 * other image is shown as decoded, and a null bitmap shows the owner's fallback. Outside preview
 * it then binds the overlay, styles and pulses ctaButton for non-panoramic items, posts applyScale
 * when needsScale is set, and starts the owner's sensors.
 */
package app.promo.news;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ixtenix.coloring.R;

import app.lazy.LogUtils;
import app.promo.image.PromoImageHandler;

import news.ButtonType;
import news.NewsCreativeData;

public final class PanoramicImageLoader implements Runnable {
    public final SelsaNixView owner;
    /**
     * Source of the encoded bytes. A null data array makes the decode throw, and the catch turns
     * that into the fallback path.
     */
    public final PromoImageHandler bitmapData;
    /**
     * When true, only the image or the fallback is shown. Panoramic scaling, the overlay, button
     * styling, applyScale and the sensors are all skipped.
     */
    public final boolean preview;
    public final ImageView imageView;

    public PanoramicImageLoader(final SelsaNixView owner, final PromoImageHandler bitmapData, final boolean preview, final ImageView imageView) {
        this.owner = owner;
        this.bitmapData = bitmapData;
        this.preview = preview;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        final SelsaNixView photoHandler = this.owner;
        try {
            final Bitmap[] bitmapHolder = photoHandler.bitmapHolder;
            final byte[] data = bitmapData.data;
            // RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888. inScaled false
            // keeps the encoded pixel size with no density scaling.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            options.inScaled = false;
            // The result goes into the owner's shared slot and not a local, because the UI-thread
            // step below reads it back from there.
            bitmapHolder[0] = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // On API 24 and later, prepareToDraw starts preparing the bitmap for drawing before it
            // is first shown.
            if (photoHandler.bitmapHolder[0] != null && Build.VERSION.SDK_INT >= 24) {
                photoHandler.bitmapHolder[0].prepareToDraw();
            }
        } catch (Throwable t) {
            LogUtils.getLogger().getClass();
            photoHandler.bitmapHolder[0] = null;
        }
        final Activity activity = photoHandler.activity;
        // With no activity, nothing is posted, so neither the image nor the fallback is shown.
        if (activity != null) {
            // View changes must run on the UI thread. runOnUiThread runs the block at once if the
            // caller is already on that thread and posts it otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    final Bitmap bitmap = owner.bitmapHolder[0];
                    if (bitmap != null) {
                        if (!PanoramicImageLoader.this.preview && owner.isPanoramic) {
                            final ImageView imageView = PanoramicImageLoader.this.imageView;
                            imageView.setTag("panoramic");
                            owner.container.setClipChildren(false);
                            final int height = imageView.getHeight();
                            final int width = imageView.getWidth();
                            // This is the width that keeps the aspect ratio at the view's height,
                            // truncated to int. For example, a 600-wide, 1000-high view and a
                            // 2000x1000 bitmap give n = 1000 * 2.0 = 2000 and maxOffset = |2000 -
                            // 600| / 2 = 700, which is half the overflow on each side.
                            final int n = (int)(height * ((float) bitmap.getWidth() / bitmap.getHeight()));
                            owner.maxOffset = Math.abs(n - width) / 2.0f;
                            // A zero view height, as before layout, gives a zero target size.
                            // createScaledBitmap throws for that, which ends in the fallback.
                            try {
                                // If scaling fails, the fallback is shown instead and the
                                // overlay and sensor setup below are skipped.
                                owner.showBitmap(imageView, Bitmap.createScaledBitmap(bitmap, n, height, true));
                            } catch (Throwable t) {
                                LogUtils.getLogger().getClass();
                                owner.showFallback(imageView, PanoramicImageLoader.this.preview);
                                return;
                            }
                        }
                        else {
                            owner.showBitmap(PanoramicImageLoader.this.imageView, bitmap);
                        }
                        if (!PanoramicImageLoader.this.preview && owner.promoItem.overlayLoader != null) {
                            final SelsaNixView photoHandler = owner;
                            final PromoImageHandler overlayLoader = photoHandler.promoItem.overlayLoader;
                            final ImageView backgroundImage = owner.backgroundImage;
                            final Handler handler = new Handler(Looper.getMainLooper());
                            // If the overlay bytes are not ready, DelayedImageRunnable polls every
                            // 500 ms on the main looper and binds them once done. Otherwise they
                            // are bound at once. Both paths animate.
                            if (!overlayLoader.done) {
                                handler.postDelayed(new DelayedImageRunnable(photoHandler, overlayLoader, handler, backgroundImage, true), 500L);
                            }
                            else {
                                photoHandler.bindCreative(backgroundImage, overlayLoader, true);
                            }
                        }
                        if (!PanoramicImageLoader.this.preview && !owner.isPanoramic) {
                            final NewsCreativeData creativeData = owner.promoItem.creativeData;
                            // Rose magenta is the default text color. The default branch keeps it,
                            // and so does case 6, which changes only the style.
                            int color = R.color.button_text_style_rose_magenta;
                            int style;
                            // Maps the buttonType ordinal to a button style and a text color.
                            // Ordinal 5 and any ordinal not listed fall to the RoseButton default.
                            // For example, ordinal 2 gives GrassButton with the grass text color.
                            switch (creativeData.buttonType.ordinal()) {
                                case 0:
                                    style = R.style.YellowButton;
                                    color = R.color.button_text_style_yellow;
                                    break;
                                case 1:
                                    style = R.style.LimeButton;
                                    color = R.color.button_text_style_lime;
                                    break;
                                case 2:
                                    style = R.style.GrassButton;
                                    color = R.color.button_text_style_grass;
                                    break;
                                case 3:
                                    style = R.style.OrangeButton;
                                    color = R.color.button_text_style_orange;
                                    break;
                                case 4:
                                    style = R.style.GoldButton;
                                    color = R.color.button_text_style_gold;
                                    break;
                                case 6:
                                    style = R.style.MagentaButton;
                                    break;
                                case 7:
                                    style = R.style.RedButton;
                                    color = R.color.white;
                                    break;
                                case 8:
                                    style = R.style.BurgundyButton;
                                    color = R.color.white;
                                    break;
                                case 9:
                                    style = R.style.PurpleButton;
                                    color = R.color.white;
                                    break;
                                case 10:
                                    style = R.style.LightPurpleButton;
                                    color = R.color.white;
                                    break;
                                case 11:
                                    style = R.style.GrayButton;
                                    color = R.color.button_text_style_gray;
                                    break;
                                case 12:
                                    style = R.style.BlackButton;
                                    color = R.color.button_text_style_black;
                                    break;
                                case 13:
                                    style = R.style.CobaltButton;
                                    color = R.color.button_text_style_cobalt;
                                    break;
                                case 14:
                                    style = R.style.CyanButton;
                                    color = R.color.button_text_style_cyan;
                                    break;
                                case 15:
                                    style = R.style.AzureButton;
                                    color = R.color.white;
                                    break;
                                case 16:
                                    style = R.style.LavenderButton;
                                    color = R.color.button_text_style_lavender;
                                    break;
                                case 17:
                                    // No button: no style is applied
                                    color = R.color.button_text_style_nobutton;
                                    // -1 marks that no theme is applied, so the check below clears
                                    // the button background instead of styling it.
                                    style = -1;
                                    break;
                                default:
                                    style = R.style.RoseButton;
                                    break;
                            }
                            final String buttonText = creativeData.buttonText;
                            final Context context = owner.activity;
                            // The wrapper is built in every case, even for style -1. Its theme is
                            // used only when a style, button text and a context are all present.
                            final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, style);
                            // The button gets text, color and a themed background only with a real
                            // style and non-empty text. With a null context the text is still set,
                            // but the color and background are not.
                            if (style != -1 && buttonText != null && !buttonText.isEmpty()) {
                                owner.ctaButton.setText(buttonText);
                                if (context != null) {
                                    owner.ctaButton.setTextColor(ContextCompat.getColor(context, color));
                                    final VectorDrawableCompat background = VectorDrawableCompat.create(context.getResources(), R.drawable.button_default, themeWrapper.getTheme());
                                    owner.ctaButton.setBackground(background);
                                }
                            }
                            else {
                                // With no style or no text, the background is removed and setText
                                // is not called.
                                owner.ctaButton.setBackground(null);
                            }
                            // Visibility is set in two steps. The button is shown for any type but
                            // NO_BUTTON, then hidden again as INVISIBLE, which keeps its layout
                            // space, when a video loader is ready. The video check therefore wins.
                            if (creativeData.buttonType != ButtonType.NO_BUTTON) {
                                owner.ctaButton.setVisibility(0);
                            }
                            if (owner.promoItem.videoLoader != null && owner.promoItem.videoLoader.isReady()) {
                                owner.ctaButton.setVisibility(4);
                            }
                            // Scales the button and its bottom margin by scaleFactor. For example,
                            // 0.8 with a bottom margin of 50 gives a margin of 40. The cast throws
                            // ClassCastException unless the layout params are ConstraintLayout
                            // params.
                            if (owner.scaleFactor != 1.0f) {
                                owner.ctaButton.setScaleX(owner.scaleFactor);
                                owner.ctaButton.setScaleY(owner.scaleFactor);
                                final ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams)owner.ctaButton.getLayoutParams();
                                layoutParams.bottomMargin = (int)(layoutParams.bottomMargin * owner.scaleFactor);
                                owner.ctaButton.setLayoutParams(layoutParams);
                            }
                            final View ctaButton = owner.ctaButton;
                            // The scale is read after scaleFactor is applied, so the pulse runs
                            // around it: with 0.8 it goes 0.8, 0.92, 0.8. Both axes repeat forever
                            // (-1 is ValueAnimator.INFINITE) at 1500 ms per cycle, after a 400 ms
                            // start delay.
                            final float scaleX = ctaButton.getScaleX();
                            final float scaleY = ctaButton.getScaleY();
                            final AnimatorSet target = new AnimatorSet();
                            final ObjectAnimator ofFloat = ObjectAnimator.ofFloat(ctaButton, "scaleX", new float[] { scaleX, scaleX * 1.15f, scaleX });
                            ofFloat.setRepeatCount(-1);
                            ofFloat.setDuration(1500L);
                            final ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(ctaButton, "scaleY", new float[] { scaleY, scaleY * 1.15f, scaleY });
                            ofFloat2.setRepeatCount(-1);
                            ofFloat2.setDuration(1500L);
                            target.playTogether(ofFloat, ofFloat2);
                            target.setStartDelay(400);
                            final View view = owner.ctaButton;
                            // The attach listener reacts only to later attach changes, so the set
                            // is started here by hand when the button is already attached. A later
                            // detach cancels it.
                            final AnimatorAttachListener attachListener = new AnimatorAttachListener(target);
                            view.addOnAttachStateChangeListener(attachListener);
                            if (view.isAttachedToWindow()) {
                                attachListener.onViewAttachedToWindow(view);
                            }
                        }
                        if (!PanoramicImageLoader.this.preview && owner.needsScale) {
                            // Posting defers applyScale to a later pass of the main looper, after
                            // the work in this block finishes.
                            new Handler(Looper.getMainLooper()).post(owner::applyScale);
                        }
                        if (!PanoramicImageLoader.this.preview) {
                            // The sensors start only after a successful show. A failed scale
                            // returns early, and a null bitmap takes the fallback branch.
                            PanoramicImageLoader.this.owner.startSensors();
                        }
                    }
                    else {
                        owner.showFallback(PanoramicImageLoader.this.imageView, PanoramicImageLoader.this.preview);
                    }
                }
            });
        }
    }
}
