package news;

import java.util.ArrayList;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import app.lazy.LogUtils;
import report.ErrorReport;
import resolver.UrlResolver;
import util.Strings;

/**
 * Precaches the creatives in NewsData.
 */
public final class NewsPreparer {

    public static final Marker logMarker = MarkerFactory.getMarker("NewsPreparer");

    public NewsData data;
    public ArrayList<NewsCreativeDefault> items;
    public volatile int state;

    public UrlResolver resolver;
    public String baseUrl;
    public ErrorReportTask pending;
    public boolean running;

    /**
     * Takes and clears the pending report while holding the lock, so concurrent callers dispatch
     * it at most once. The executor call stays outside the lock.
     */
    public void dispatchPending() {
        ErrorReportTask task;
        synchronized (this) {
            task = pending;
            pending = null;
        }
        if (task != null) {
            ErrorReportListener listener = (ErrorReportListener) task.listener;
            NewsExecutor.execute(new androidx.lifecycle.g_2(listener, 4, (ErrorReport) task.report));
        }
    }

    /**
     * NEVER never precaches, POSTBID precaches only when reuse is set, and an unknown strategy
     * throws before anything is dispatched. Every early return first dispatches the pending
     * report.
     */
    public void precache(boolean reuse) {
        boolean precache;
        switch (data.precacheStrategy) {
        case NEVER:
            precache = false;
            break;
        case POSTBID:
            precache = reuse;
            break;
        case PREBID:
        case ALL:
        case EXTERNAL:
        case PASSIVE:
            precache = true;
            break;
        default:
            throw new IllegalArgumentException("Unknown NewsData.PrecacheStrategy: " +
                    data.precacheStrategy);
        }
        if (!precache) {
            dispatchPending();
            return;
        }

        // Check whether the first item and the whole batch are already precached
        boolean done;
        // With no items, both flags stay true. rtbFallback reflects only the first item, and it is
        // set before the loop can break on that item.
        boolean rtbFallback;
        synchronized (this) {
            done = true;
            rtbFallback = true;
            for (int i = 0; i < items.size(); i++) {
                NewsCreativeDefault item = items.get(i);
                if (i == 0) {
                    rtbFallback = item.isDone();
                }
                if (!item.isDone()) {
                    done = false;
                    break;
                }
            }
        }
        // When the first item is already done, PREBID stops after dispatching. POSTBID goes on
        // only with reuse, and EXTERNAL and PASSIVE always go on.
        if (rtbFallback && data.precacheStrategy != NewsData.PrecacheStrategy.ALL) {
            dispatchPending();

            boolean rtbOnly;
            switch (data.precacheStrategy) {
            case NEVER:
                rtbOnly = false;
                break;
            case PREBID:
                rtbOnly = false;
                break;
            case ALL:
                rtbOnly = reuse;
                break;
            case POSTBID:
                rtbOnly = reuse;
                break;
            case EXTERNAL:
                rtbOnly = true;
                break;
            case PASSIVE:
                rtbOnly = true;
                break;
            default:
                throw new IllegalArgumentException("Unknown NewsData.PrecacheStrategy: " +
                        data.precacheStrategy);
            }
            if (!rtbOnly) {
                return;
            }
        }
        // After the branch above, this second dispatch finds pending already cleared and does
        // nothing.
        if (done) {
            dispatchPending();
            return;
        }

        // Items over the concurrency quota are skipped by precacheItem, not queued.
        for (int i = 0; i < items.size(); i++) {
            precacheItem(items.get(i), reuse, false);
        }
    }

    public void precacheItem(NewsCreativeDefault item, boolean reuse, boolean render) {
        // Check pre-cache dispatch threshold
        // Skip if quota is full and this is not a render pre-cache
        LogUtils.getLogger();
        // Render requests bypass the quota held in state.
        if (!render && state >= data.maxConcurrentPrepare) {
            return;
        }

        // Check if item has already been pre-cached
        if (!item.needsPrecache(render)) {
            return;
        }

        // Pre-cache the item
        LogUtils.getLogger();
        LoadCallback callback = new LoadCallback(this, item, reuse);
        boolean done;
        // needsPrecache is checked again while holding the item lock, so only one thread starts
        // the precache of an item.
        synchronized (item) {
            if (item.needsPrecache(render)) {
                item.precache(callback, render);
                done = false;
            } else {
                done = true;
            }
        }
        // If another thread finished the item in the meantime, the callback runs here, load before
        // complete.
        if (done) {
            callback.load();
            callback.complete();
        }
    }

    /**
     * Creatives whose advertised app is installed get no item, so positions in items need not
     * match positions in data.creatives.
     */
    public void buildItems() {
        items = new ArrayList<>(data.creatives.size());
        for (int creativeId = 0; creativeId < data.creatives.size(); ++creativeId) {
            NewsCreativeData creativeData = data.creatives.get(creativeId);
            NewsCreativeDefault item;
            if (creativeData.advertisedAppInstalled) {
                item = null;
            } else {
                item = new NewsCreativeDefault();
                item.data = creativeData;
                item.resolvedUrl = resolver.resolve(creativeData.url, baseUrl);
                // The secondary URL is resolved only when it has text, and the tertiary one
                // whenever it is non-null, even if empty. Fields that are not resolved are left
                // unset.
                if (Strings.hasText(creativeData.secondaryUrl)) {
                    item.resolvedSecondaryUrl = resolver.resolve(creativeData.secondaryUrl, baseUrl);
                }
                String tertiaryUrl = creativeData.tertiaryUrl;
                if (tertiaryUrl != null) {
                    item.resolvedTertiaryUrl = resolver.resolve(tertiaryUrl, baseUrl);
                }
            }
            if (item != null) {
                items.add(item);
            }
        }
    }

}
