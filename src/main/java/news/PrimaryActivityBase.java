/*
 * Abstract AnimatedViewBase that adds an Activity reference and an int position.
 */
package news;

import android.app.Activity;

import app.promo.news.AnimatedViewBase;

public abstract class PrimaryActivityBase extends AnimatedViewBase {
    public Activity curActivity;
    public int curPosition;
}
