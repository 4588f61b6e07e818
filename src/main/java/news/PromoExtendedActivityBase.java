/*
 * Abstract AnimatedViewBase adding an Activity, a title, a closable flag and a position.
 */
package news;

import android.app.Activity;

import app.promo.news.AnimatedViewBase;

public abstract class PromoExtendedActivityBase extends AnimatedViewBase {
    public Activity activity;
    public String title;
    public boolean closable;
    public int position;
}
