/*
 * Prepares news creatives by building one loader-backed item per creative and then starting their
 * downloads according to the batch's precache strategy. buildItems must run first, because
 * precache reads items, which stays null until then. precache weighs data.precacheStrategy, the
 * reuse flag and which items have finished loading to decide whether to start loads. In several of
 * those outcomes it hands the stored pending task to the default executor through dispatchPending.
 * precacheItem starts one item's load under a lock on that item and reports completion through
 * LoadCallback.
 */
package news;

import java.util.ArrayList;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import app.lazy.LogUtils;
import app.concurrent.CompatExecutors;
import app.promo.image.PromoImageHandler;
import cache.CachePool;
import common.StreamUtils;
import resolver.UrlResolver;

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
    public Runnable pending;
    public boolean running;
    // Creative files are cached under cacheDir, one shared ImageFileCache per path from cachePool
    public CachePool cachePool;
    public String cacheDir;

    /**
     * Takes and clears pending under the instance lock, so concurrent callers cannot both receive
     * the same stored task, then executes it outside the lock.
     */
    public void dispatchPending() {
        Runnable task;
        synchronized (this) {
            task = pending;
            pending = null;
        }
        if (task != null) {
            CompatExecutors.defaultExecutor.execute(task);
        }
    }

    /**
     * The first switch decides whether to precache at all: NONE never does, ALL_ON_OPEN only when
     * reuse is true, and the remaining strategies always do; an unknown value throws.
     */
    public void precache(boolean reuse) {
        boolean precache;
        switch (data.precacheStrategy) {
        case NONE:
            precache = false;
            break;
        case ALL_ON_OPEN:
            precache = reuse;
            break;
        case FIRST:
        case ALL:
        case FIRST_THEN_ALL:
        case FIRST_THEN_OPEN:
            precache = true;
            break;
        default:
            throw new IllegalArgumentException("Unknown NewsData.PrecacheStrategy: " +
                    data.precacheStrategy);
        }
        // Even when nothing is precached, the pending task is still released.
        if (!precache) {
            dispatchPending();
            return;
        }

        // Check whether the first item and the whole batch are already precached
        boolean done;
        boolean rtbFallback;
        // done stays true only if every item's background has finished, and rtbFallback reflects
        // the first item alone; with an empty list both stay true.
        synchronized (this) {
            done = true;
            rtbFallback = true;
            for (int i = 0; i < items.size(); i++) {
                NewsCreativeDefault item = items.get(i);
                if (i == 0) {
                    rtbFallback = item.isBackgroundFinished();
                }
                if (!item.isBackgroundFinished()) {
                    done = false;
                    break;
                }
            }
        }
        // When the first item is ready, pending is released now, and the method stops unless the
        // strategy is FIRST_THEN_ALL, or is FIRST_THEN_OPEN or ALL_ON_OPEN with reuse true; for
        // example, FIRST with a finished first item returns right after dispatching.
        if (rtbFallback && data.precacheStrategy != PrecacheStrategy.ALL) {
            dispatchPending();

            boolean rtbOnly;
            switch (data.precacheStrategy) {
            case NONE:
                rtbOnly = false;
                break;
            case FIRST:
                rtbOnly = false;
                break;
            case FIRST_THEN_OPEN:
                rtbOnly = reuse;
                break;
            case ALL_ON_OPEN:
                rtbOnly = reuse;
                break;
            case FIRST_THEN_ALL:
                rtbOnly = true;
                break;
            case ALL:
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
        // A fully finished batch releases pending and stops; if the block above already
        // dispatched, this call finds pending cleared unless it was set again in the meantime.
        if (done) {
            dispatchPending();
            return;
        }

        // Each item goes through precacheItem with render false, so the concurrency threshold
        // applies and items that are no longer pending are skipped.
        for (int i = 0; i < items.size(); i++) {
            precacheItem(items.get(i), reuse, false);
        }
    }

    public void precacheItem(NewsCreativeDefault item, boolean reuse, boolean render) {
        // Check pre-cache dispatch threshold
        // Skip if quota is full and this is not a render pre-cache
        LogUtils.getLogger();
        if (!render && state >= data.maxConcurrentPrepare) {
            return;
        }

        // Check if item has already been pre-cached
        if (!item.isPendingLoad(render)) {
            return;
        }

        // Pre-cache the item
        LogUtils.getLogger();
        LoadCallback callback = new LoadCallback(this, item, reuse);
        boolean done;
        // isPendingLoad is checked again while holding the item's lock, so only one caller starts
        // loading a given item; a caller that loses the race takes the done branch.
        synchronized (item) {
            if (item.isPendingLoad(render)) {
                item.startLoading(callback, render);
                done = false;
            } else {
                done = true;
            }
        }
        // For an item that is no longer pending, the callback is completed inline with a null
        // success value followed by onComplete.
        if (done) {
            callback.onSuccess(null);
            callback.onComplete();
        }
    }

    /**
     * items is presized to the creative count but can end up shorter, because creatives whose
     * advertised app is installed get no item, so an item's index need not match its position in
     * data.creatives.
     */
    public void buildItems() {
        items = new ArrayList<>(data.creatives.size());
        for (int creativeId = 0; creativeId < data.creatives.size(); ++creativeId) {
            // Each element of data.creatives is cast to NewsCreativeData, so an element of any
            // other type throws ClassCastException here.
            NewsCreativeData creativeData = (NewsCreativeData) data.creatives.get(creativeId);
            NewsCreativeDefault item;
            if (creativeData.advertisedAppInstalled) {
                item = null;
            } else {
                item = new NewsCreativeDefault();
                item.creativeData = creativeData;
                // The background URL is resolved against baseUrl and given a loader for every
                // item, without the emptiness check applied to the other two URLs.
                item.backgroundLoader = new PromoImageHandler(cachePool, cacheDir, resolver.resolve(creativeData.backgroundImageUrl, baseUrl));
                // The secondary and tertiary URLs are resolved only when they have text. Fields
                // that are not resolved are left unset.
                if (StreamUtils.isNotEmpty(creativeData.overlayImageUrl)) {
                    item.overlayLoader = new PromoImageHandler(cachePool, cacheDir, resolver.resolve(creativeData.overlayImageUrl, baseUrl));
                }
                String tertiaryUrl = creativeData.videoUrl;
                if (StreamUtils.isNotEmpty(tertiaryUrl)) {
                    item.videoLoader = new PromoImageHandler(cachePool, cacheDir, resolver.resolve(tertiaryUrl, baseUrl));
                }
            }
            if (item != null) {
                items.add(item);
            }
        }
    }

}
