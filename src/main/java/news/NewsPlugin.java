/*
 * Runs a news feature on top of a fragment activity. start wires one grid-data proxy, one creative
 * parser and one URL resolver into two managers: the manual TalbeVio store and the auto news
 * manager. Opening manual news first shows a full-screen dialog, then inflates the news page into
 * it through a target; closeNews closes whichever target is initialised. showNews picks the manual
 * button's creative and tells the callbacks which image to show. Scene events and reloads
 * requested before start are recorded in flags and handled when start runs.
 */
package news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixtenix.felis.core.session.Session;

import java.util.ArrayList;
import java.util.HashSet;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import app.base.BaseContext;
import cache.CachePool;
import felis.component.ServiceLocator;
import app.concurrent.CompatExecutors;
import app.concurrent.ConfigCompat;
import dialog2.BaseDialog;
import dialog2.SystemBarsUtils;
import analytics4.AnalyticsEvent;
import app.lazy.LogUtils;
import app.talbevio.TalbeVioButtonHandler;
import app.talbevio.TalbeVioContext;
import app.talbevio.TalbeVioCreativeData;
import app.talbevio.TalbeVioCreativeParser;
import app.talbevio.TalbeVioData;
import app.talbevio.TalbeVioDataParser;
import app.talbevio.TalbeVioManager;
import app.talbevio.PlacementPolicy;
import talbevio.TalbeVioPlugin;
import app.talbevio.TalbeVioType;
import app.promo.image.PromoImageHandler;
import app.promo.news.AnimatedViewBase;
import app.promo.news.SelsaNixController;
import app.talbevio.ShowPolicy;
import autonews.AutoNewsManager;
import app.callbacks2.TaskRunnable;
import resolver.UrlResolver;

public final class NewsPlugin implements Session.SessionListener {
    public static final Marker LOG_MARKER = MarkerFactory.getMarker("NewsPlugin");
    /**
     * Built in start, along with the dialog target. The window target is only ever read here, by
     * closeNews.
     */
    public ActivityNewsTarget activityTarget;
    public TalbeVioButtonHandler buttonHandler;
    public CachePool cachePool;
    public FragmentActivity activity;
    public NewsListener listener;
    public PromoEventListener callbacks;
    public BaseDialog dialog;
    public DialogNewsTarget dialogTarget;
    public NewsGridDataProxy controller;
    public TalbeVioDataParser dataParser;
    public TalbeVioPlugin manualStore;
    public TalbeVioManager manualManager;
    public TalbeVioCreativeParser creativeParser;
    public TalbeVioType manualType;
    public SelsaNixController newsPage;
    public View newsView;
    public UrlResolver urlResolver;
    public WindowNewsTarget windowTarget;
    /**
     * Set at the end of start. Until then, reloadNews, sendSceneEvent, handlePause analytics and
     * closeNews do no work beyond flags and logging.
     */
    public boolean isStarted;
    /**
     * True when reloadNews was asked for before start; false after any reload that actually ran.
     */
    public boolean hidden;
    /**
     * Set by session events that arrive before start; start clears it without reading it, because
     * start always reloads.
     */
    public boolean pendingResume;
    /**
     * Set by sendSceneEvent before start, so that start sends the scene event once.
     */
    public boolean pendingSceneEvent;
    public AutoNewsManager newsManager;
    public NewsInteractionTracker newsTracker;
    /**
     * Records whether the latest manual open came from a placement (true) or from the button
     * (false).
     */
    public boolean openedOnPlacement;

    /**
     * Creates the news targets and the auto and manual news managers over one grid-data proxy,
     * then loads the news. Runs once; the calls made before it were recorded in the pending flags.
     */
    public final void start() {
        if (this.isStarted) {
            return;
        }
        // activity must be set before the first start call, since start reads its application
        // context here.
        Context context = this.activity.getApplicationContext();
        // Relative creative urls resolve against the app's backend host.
        String baseUrl = context.getSharedPreferences("FelisCore", 0).getString("ServiceDiscovery.appBaseUrl", null);
        // This one proxy becomes the state of both managers and the reporter state of both
        // reporters through attachManager.
        this.controller = new NewsGridDataProxy();
        this.controller.context = context;
        this.cachePool = new CachePool();
        this.urlResolver = new UrlResolver();
        this.activityTarget = new ActivityNewsTarget(this, this.activity);
        this.dialogTarget = new DialogNewsTarget(this, this.activity);
        this.creativeParser = new TalbeVioCreativeParser();
        this.dataParser = new TalbeVioDataParser();
        // Both managers share this data parser, and it looks creatives up through the creative
        // parser.
        this.dataParser.menuItemCache = this.creativeParser;
        this.dataParser.defaultShowPolicy = ShowPolicy.NONE;

        this.manualType = new TalbeVioType();
        this.manualStore = new TalbeVioPlugin();
        this.manualManager = new TalbeVioManager();
        this.manualStore.preferences = context.getSharedPreferences("TalbeVioManager", 0);
        this.manualStore.tracker = this.manualManager;
        // listener must be set before start: it is copied here and also passed to attach for both
        // managers.
        this.manualStore.buttonListener = this.listener;
        this.manualStore.baseUrl = baseUrl;
        attachManager(this.manualStore, this.manualManager, this.manualType, context);

        // Reporter for the auto manager, which reports its news type as "auto"; the manual manager
        // uses manualType instead.
        NewsEventReporter autoType = new NewsEventReporter() {
            @Override
            public String getNewsType() {
                return "auto";
            }
        };
        this.newsManager = new AutoNewsManager(this.cachePool);
        this.newsManager.baseUrl = baseUrl;
        this.newsTracker = new NewsInteractionTracker();
        attachManager(this.newsManager, this.newsTracker, autoType, context);

        this.isStarted = true;
        // The scene event asked for before start is sent only now, because sendSceneEvent sends
        // only once isStarted is true.
        if (this.pendingSceneEvent) {
            this.pendingSceneEvent = false;
            sendSceneEvent();
        }
        this.pendingResume = false;
        // Always reloads on start, whether or not a reload was asked for earlier.
        reloadNews();
    }

    /**
     * Wires a manager, its tracker and its reporter to each other and to the shared proxy, parser
     * and resolver. attach runs last, so the manager is fully set up when the listener is
     * attached.
     */
    private void attachManager(AbstractNewsManager manager, NewsInteractionTracker tracker, NewsEventReporter reporter, Context context) {
        reporter.reporterState = this.controller;
        manager.context = context;
        manager.reporter = reporter;
        manager.creativeStore = this.dataParser;
        manager.state = this.controller;
        manager.urlResolver = this.urlResolver;
        tracker.reporter = reporter;
        tracker.manager = manager;
        manager.attach(this.listener);
    }

    /** The auto news opens through the merged runnable's news case. */
    public final void openCurrentNews() {
        new TaskRunnable(11, this).run();
    }

    /** The manual news opens on the engine's button. */
    public final void openCurrentTalbeVio() {
        start();
        // Marks this open as a button open, in contrast with openTalbeVioOnPlacement.
        this.openedOnPlacement = false;
        showTalbeVio();
    }

    /**
     * The manual news opens on a placement ("pause", "end") only when its placement policies list
     * it; otherwise the callbacks hear at once that it ended.
     */
    public final void openTalbeVioOnPlacement(String placement) {
        start();
        BaseContext request = this.manualStore.currentRequest;
        TalbeVioData data = request == null ? null : (TalbeVioData) request.data;
        boolean listed = false;
        if (data != null && data.placementPolicies != null) {
            for (Object policy : data.placementPolicies) {
                // Compares each policy's enum name with the placement, ignoring case, and keeps
                // looping after a match. No current request, no data or no policy list all leave
                // listed false.
                listed |= ((PlacementPolicy) policy).name().equalsIgnoreCase(placement);
            }
        }
        if (!listed) {
            // An unlisted placement ends the flow at once: the callbacks get onEvent for the
            // manual store, then onClose.
            notifyEnded(this.manualStore);
            return;
        }
        this.openedOnPlacement = true;
        showTalbeVio();
    }

    /**
     * Needs the manual store to be ready and the dialog to be showing; if either check fails, the
     * callbacks hear that the flow ended.
     */
    private void showTalbeVio() {
        if (this.manualStore.ready && showDialog()) {
            // The activity target is filled at most once while it stays initialised.
            if (!this.activityTarget.initialized) {
                this.activityTarget.showInContainer();
                // initialized becomes true only if showNewsView built a page. After a failed build
                // it stays false, so a later open tries again.
                this.activityTarget.initialized = this.newsPage != null;
            }
            return;
        }
        notifyEnded(this.manualStore);
    }

    /**
     * Does nothing when no callbacks are set.
     */
    private void notifyEnded(AbstractNewsManager manager) {
        PromoEventListener eventListener = this.callbacks;
        if (eventListener != null) {
            eventListener.onEvent(manager);
            eventListener.onClose();
        }
    }

    /** Back closes the open news, if any. */
    public final void onBackPressed() {
        closeNews();
    }

    /**
     * If the open page's host has a pending interaction, the page is closed. Otherwise a page in
     * video mode only hides its video. z is sent as the analytics value 1 or 0.
     */
    public final void handlePause(boolean z) {
        SelsaNixController selsaNixController = this.newsPage;
        if (selsaNixController != null) {
            NewsInteractionTracker host = selsaNixController.host;
            if (host != null) {
                LogUtils.getLogger().getClass();
                if (host.pending) {
                    selsaNixController.close();
                } else {
                    BaseContext adState = selsaNixController.adState;
                    if (adState != null && ((NewsData) adState.data).videoMode) {
                        selsaNixController.currentPromo.setVideoVisible(false);
                    }
                }
            }
        }
        if (this.isStarted) {
            ServiceLocator.getAnalytics().logEventIfActive(new AnalyticsEvent("promo-unity", "app-pause", System.currentTimeMillis(), ConfigCompat.INSTANCE.getTimeStamp(), false, null, null, null, null, Long.valueOf(z ? 1L : 0L), null, null, false));
        }
    }

    /**
     * Checks the activity, dialog and window targets in that order and closes the page through the
     * first initialised one. If none is initialised, or the plugin is not started, it only reaches
     * the log call at the end.
     */
    public final void closeNews() {
        if (this.isStarted) {
            AnimatedViewBase activityView = this.activityTarget;
            if (activityView != null && activityView.initialized) {
                LogUtils.getLogger().getClass();
                ActivityNewsTarget activityNewsTarget = this.activityTarget;
                if (!activityNewsTarget.initialized) {
                    return;
                }
                activityNewsTarget.getClass();
                NewsPlugin newsPlugin = activityNewsTarget.newsPlugin;
                SelsaNixController selsaNixController = newsPlugin.newsPage;
                if (selsaNixController != null) {
                    selsaNixController.close();
                }
                NewsInteractionTracker newsInteractionTracker = newsPlugin.manualManager;
                // Only the activity path resets the manual tracker's closable flag and title,
                // undoing what showInContainer copied.
                newsInteractionTracker.closed = false;
                newsInteractionTracker.title = null;
                return;
            }
            AnimatedViewBase dialogView = this.dialogTarget;
            if (dialogView != null && dialogView.initialized) {
                LogUtils.getLogger().getClass();
                DialogNewsTarget dialogNewsTarget = this.dialogTarget;
                if (!dialogNewsTarget.initialized) {
                    return;
                }
                dialogNewsTarget.getClass();
                SelsaNixController dialogPage = dialogNewsTarget.plugin.newsPage;
                if (dialogPage != null) {
                    dialogPage.close();
                    return;
                }
                return;
            }
            AnimatedViewBase windowView = this.windowTarget;
            if (windowView != null && windowView.initialized) {
                LogUtils.getLogger().getClass();
                WindowNewsTarget windowNewsTarget = this.windowTarget;
                if (!windowNewsTarget.initialized) {
                    return;
                }
                windowNewsTarget.getClass();
                SelsaNixController windowPage = windowNewsTarget.plugin.newsPage;
                if (windowPage != null) {
                    windowPage.close();
                    return;
                }
                return;
            }
        }
        LogUtils.getLogger().getClass();
    }

    /**
     * Chooses the manual button's creative and reports it through onAction. The result is null
     * when the button should be hidden, "default" when no usable image exists, or else the image's
     * cache path. Returns at once before start, because manualManager is still null then.
     */
    public final void showNews(Object obj, boolean z) {
        TalbeVioButtonHandler talbeVioButtonHandler;
        TalbeVioManager newsInteractionTracker = this.manualManager;
        if (newsInteractionTracker == null) {
            return;
        }
        // A null result clears the handler unless z forces a new choice.
        if (obj != null || z) {
            BaseContext adState = newsInteractionTracker.manager.currentRequest;
            TalbeVioData talbeVioData = adState == null ? null : (TalbeVioData) adState.data;
            if (talbeVioData != null) {
                ArrayList policies = talbeVioData.placementPolicies;
                // When the policy list exists but lacks DEFAULT, the news opens only on
                // placements, so the button is hidden with onAction(null).
                if (policies != null && !policies.contains(PlacementPolicy.DEFAULT)) {
                    LogUtils.getLogger().getClass();
                    PromoEventListener eventListener = this.callbacks;
                    if (eventListener != null) {
                        eventListener.onAction(null);
                        return;
                    }
                    return;
                }
            }
            if (adState != null) {
                TalbeVioButtonHandler findButtonHandler = newsInteractionTracker.findButtonHandler(adState);
                // A handler is used if its context has been opened before or its image is ready;
                // otherwise the button is hidden.
                if (((TalbeVioContext) adState).openCount > 0 || findButtonHandler.adState.isReady()) {
                    talbeVioButtonHandler = findButtonHandler;
                } else {
                    talbeVioButtonHandler = null;
                }
            } else {
                talbeVioButtonHandler = null;
            }
            // Choosing the same handler again, including null again, sends nothing, so the
            // callbacks get no duplicate onAction.
            if (talbeVioButtonHandler == this.buttonHandler) {
                LogUtils.getLogger().getClass();
                return;
            }
            this.buttonHandler = talbeVioButtonHandler;
            LogUtils.getLogger().getClass();
            if (this.buttonHandler == null) {
                PromoEventListener eventListener = this.callbacks;
                if (eventListener != null) {
                    eventListener.onAction(null);
                    return;
                }
                return;
            }
            LogUtils.getLogger().getClass();
            // "default" is reported when the handler has no image handler or no cached file path.
            String name = "default";
            PromoImageHandler promoImageHandler = this.buttonHandler.adState;
            if (promoImageHandler != null && promoImageHandler.getFileCache().filePath != null) {
                name = this.buttonHandler.adState.getFileCache().filePath;
                try {
                    byte[] data = this.buttonHandler.adState.data;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    // The image is decoded only to check its bytes; the bitmap is thrown away.
                    // RGB_565 with no scaling keeps the memory for this check small.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;
                    options.inScaled = false;
                    // Bytes that don't decode close the handler's context and report "default".
                    // The handler is already stored, so a later showNews that picks it again stops
                    // at the equality check.
                    if (BitmapFactory.decodeByteArray(data, 0, data.length, options) == null) {
                        this.manualManager.closeHandlerContext(adState, this.buttonHandler);
                        PromoEventListener eventListener = this.callbacks;
                        if (eventListener != null) {
                            eventListener.onAction("default");
                            return;
                        }
                        return;
                    }
                } catch (Error unused) {
                    LogUtils.getLogger().getClass();
                } catch (Exception unused2) {
                    LogUtils.getLogger().getClass();
                }
            }
            // The impression step runs only when callbacks are set.
            PromoEventListener eventListener = this.callbacks;
            if (eventListener != null) {
                eventListener.onAction(name);
                NewsInteractionTracker tracker = this.manualManager;
                TalbeVioButtonHandler handler = this.buttonHandler;
                tracker.getClass();
                TalbeVioCreativeData creativeData = handler.creativeData;
                // The impression URL fires at most once per creative id. The id is added and saved
                // under TalbeVioManager.ButtonImpressions before the request is sent, so a
                // failed request is not retried.
                if (creativeData.buttonImpressionUrl != null) {
                    TalbeVioPlugin talbeVioStore = (TalbeVioPlugin) tracker.manager;
                    HashSet impressions = talbeVioStore.buttonImpressions;
                    if (impressions == null || !impressions.contains(creativeData.creativeId)) {
                        if (talbeVioStore.buttonImpressions == null) {
                            talbeVioStore.buttonImpressions = new HashSet<>(5);
                        }
                        talbeVioStore.buttonImpressions.add(handler.creativeData.creativeId);
                        talbeVioStore.preferences.edit().putStringSet("TalbeVioManager.ButtonImpressions", talbeVioStore.buttonImpressions).apply();
                        String impressionUrl = handler.creativeData.buttonImpressionUrl;
                        LogUtils.getLogger().getClass();
                        CompatExecutors.defaultExecutor.execute(new ScreenTask(tracker, impressionUrl, "Error in impression response"));
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        this.buttonHandler = null;
        PromoEventListener eventListener = this.callbacks;
        if (eventListener != null) {
            eventListener.onAction(null);
        }
    }

    /**
     * Before start, the event is not lost: it is recorded and start sends it.
     */
    public final void sendSceneEvent() {
        if (this.isStarted) {
            ServiceLocator.getAnalytics().logEventIfActive(new AnalyticsEvent("promo-unity", "app-scene", System.currentTimeMillis(), ConfigCompat.INSTANCE.getTimeStamp(), false, null, null, null, null, null, null, null, false));
        } else {
            this.pendingSceneEvent = true;
        }
    }

    public final void reloadNews() {
        if (this.isStarted) {
            this.hidden = false;
            LogUtils.getLogger().getClass();
            NewsGridDataProxy newsGridDataProxy = this.controller;
            newsGridDataProxy.getClass();
            // The reload runs on the network executor, so this method returns before the news data
            // is fetched.
            CompatExecutors.networkExecutor.execute(new tasks.TaskRunnable(3, newsGridDataProxy));
            return;
        }
        LogUtils.getLogger().getClass();
        this.hidden = true;
    }

    /**
     * Builds the news page for a ready manager and adds it, filling the parent, to the dialog's
     * window. It returns false when the manager is null or not ready, or when any step throws.
     * That includes a null dialog, so showDialog must run first.
     */
    public final boolean showNewsView(AbstractNewsManager abstractNewsManager, NewsInteractionTracker newsInteractionTracker) {
        boolean z;
        FragmentActivity hostActivity = this.activity;
        if (abstractNewsManager != null && abstractNewsManager.ready) {
            try {
                LogUtils.getLogger().getClass();
                this.newsView = hostActivity.getLayoutInflater().inflate(com.ixtenix.coloring.R.layout.news_view_pager, (ViewGroup) null);
                this.newsPage = new SelsaNixController(hostActivity, this, this.newsView, newsInteractionTracker);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
                this.dialog.getWindow().addContentView(this.newsView, layoutParams);
                // The session scene changes only after the view has been added.
                ServiceLocator.getSession().setScene(Session.Scene.CrossPromo);
                z = true;
                LogUtils.getLogger().getClass();
            } catch (Exception unused) {
                LogUtils.getLogger().getClass();
                z = false;
            }
        } else {
            LogUtils.getLogger().getClass();
            z = false;
        }
        return z;
    }

    /**
     * Returns true at once while a dialog is still showing, so repeated opens reuse it.
     */
    public final boolean showDialog() {
        FragmentActivity hostActivity = this.activity;
        try {
            BaseDialog current = this.dialog;
            if (current != null && current.isShowing()) {
                return true;
            }
            BaseDialog created = new BaseDialog(hostActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                @Override
                public final void onBackPressed() {
                    NewsPlugin.this.closeNews();
                }

                @Override
                public final void onWindowFocusChanged(boolean z) {
                    super.onWindowFocusChanged(z);
                    // The system-bar settings are applied again each time the dialog regains
                    // focus.
                    if (z && getOwnerActivity() != null) {
                        SystemBarsUtils.applyToWindow(getWindow(), getWindow().getDecorView());
                    }
                }
            };
            // The field is set before show, so the catch below can dismiss a dialog whose show
            // failed.
            this.dialog = created;
            created.setContentView(com.ixtenix.coloring.R.layout.soft_view_placeholder);
            // Not cancelable, so the back key goes only through the overridden onBackPressed.
            this.dialog.setCancelable(false);
            this.dialog.setOwnerActivity(hostActivity);
            this.dialog.setOnKeyListener(new SearchKeyListener());
            // A colour of 0 gives a fully transparent background behind the news view.
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.dialog.show();
            return true;
        } catch (Exception unused) {
            LogUtils.getLogger().getClass();
            BaseDialog shown = this.dialog;
            if (shown != null) {
                shown.dismiss();
            }
            return false;
        }
    }

    @Override
    public final void onSessionEvent() {
        if (ServiceLocator.getSession().isFirstSession()) {
            return;
        }
        if (this.isStarted) {
            reloadNews();
            return;
        }
        this.pendingResume = true;
    }
}
