/*
 * Holds the plugin and activity for a news target anchored to the news_view_pager id; closeNews
 * tries it after the activity and dialog targets.
 */
package news;

import android.app.Activity;

import com.ixtenix.coloring.R;

public final class WindowNewsTarget extends PromoExtendedActivityBase {
    public final NewsPlugin plugin;

    public WindowNewsTarget(NewsPlugin newsPlugin, Activity activity) {
        super();
        this.plugin = newsPlugin;
        this.activity = activity;
        this.position = R.id.news_view_pager;
    }
}
