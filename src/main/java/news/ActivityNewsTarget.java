/*
 * Shows the manual news inside the host activity. It makes the news_view_pager container visible
 * and lets it block touches, then copies this target's closable flag and title into the plugin's
 * manual tracker. It then asks the plugin to build the news view; if that fails, the plugin's
 * callbacks hear an event and a close.
 */
package news;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixtenix.coloring.R;

public final class ActivityNewsTarget extends PromoExtendedActivityBase {
    public final NewsPlugin newsPlugin;

    public ActivityNewsTarget(NewsPlugin newsPlugin, Activity activity) {
        super();
        this.newsPlugin = newsPlugin;
        this.activity = activity;
        // The container is looked up by this id each time showInContainer runs, through the
        // inherited position field.
        this.position = R.id.news_view_pager;
    }

    public final void showInContainer() {
        ViewGroup viewGroup = (ViewGroup) this.activity.findViewById(this.position);
        // If the activity lacks the container, the lookup gives null and only the visibility steps
        // are skipped; the news view is still built.
        if (viewGroup != null) {
            viewGroup.setOnTouchListener(new TouchBlockingListener());
            viewGroup.setVisibility(0);
        }
        NewsPlugin newsPlugin = this.newsPlugin;
        NewsInteractionTracker newsInteractionTracker = newsPlugin.manualManager;
        // closeNews sets these two tracker fields back to false and null when this target closes.
        newsInteractionTracker.closed = this.closable;
        newsInteractionTracker.title = this.title;
        if (!newsPlugin.showNewsView(newsPlugin.manualStore, newsInteractionTracker)) {
            PromoEventListener callbacks = newsPlugin.callbacks;
            if (callbacks != null) {
                callbacks.onEvent(newsPlugin.manualStore);
                newsPlugin.callbacks.onClose();
            }
        }
    }
}
