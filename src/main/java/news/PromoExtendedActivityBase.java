package news;

import android.app.Activity;

import app.promo.news.AnimatedViewBase;

public abstract class PromoExtendedActivityBase extends AnimatedViewBase {
    public Activity curActivity;
    public String curTitle;
    public boolean curClosable;
    public int curPosition;
}
