/*
 * Coordinates one creative's background image loader with optional overlay and video loaders,
 * merging their callbacks into a single outcome for a LoadCallback. startLoading resets the shared
 * flags and calls prepare on each present loader with a callback object that routes back into
 * deliverResult, deliverError, notifyComplete and notifyLoaded. Those methods hold the first
 * outcome under the handler's lock and let a later report decide what the listener hears; with
 * only a background loader they pass each outcome straight through. The readiness checks query
 * every present loader.
 */
package promo.creative;

import app.promo.image.PromoImageHandler;
import news.NewsCreativeData;
import news.LoadCallback;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class PromoCreativeHandler {

    public NewsCreativeData creativeData;

    /**
     * Set by startLoading; isPendingLoad counts a not-ready creative as pending only while this is
     * false.
     */
    public boolean loading;

    /**
     * Set when a cancel is the first report; a later success is then turned into onCancel.
     */
    public boolean finished;

    /**
     * Lets notifyLoaded pass onComplete on only once per load.
     */
    public boolean completionNotified;

    /**
     * deliverResult sets this to mark that a success arrived first, so a later error or cancel
     * reaches the listener instead of being held.
     */
    public boolean errorNotified;

    /**
     * First error kept by deliverError; it wins over any outcome reported after it.
     */
    public Exception error;

    public PromoImageHandler backgroundLoader;

    public PromoImageHandler overlayLoader;

    public PromoImageHandler videoLoader;

    public static final Marker logMarker = MarkerFactory.getMarker("PromoCreativeHandler");

    public final boolean hasOverlayLoader()
    {
        return overlayLoader != null;
    }
    public final boolean hasVideoLoader()
    {
        return videoLoader != null;
    }

    /**
     * Traced: ready gives false; not ready with forAutoreload gives true; not ready with every
     * loader done gives false; otherwise true only when no load is running.
     */
    public final boolean isPendingLoad(boolean forAutoreload)
    {
        synchronized(this)
        {
            boolean backgroundReady = isBackgroundReady();
            if(!backgroundReady)
            {
                if(forAutoreload)
                    return true;
                if(isBackgroundFinished())
                    return false;
            }
            boolean flag1;
            if(backgroundReady)
                flag1 = false;
            else
            if(!loading)
                flag1 = true;
            else
                flag1 = false;
            return flag1;
        }
    }

    /**
     * Example: background reports success first (errorNotified set), then overlay fails; the
     * stored error is null, so the listener gets this exception. Reversed, the error is stored and
     * the later success reports it.
     */
    public static void deliverError(PromoCreativeHandler handler, LoadCallback listener, Exception exception) {
        if (!handler.hasOverlayLoader() && !handler.hasVideoLoader()) {
            listener.onError(exception);
            return;
        }
        synchronized (handler) {
            if (!handler.finished && !handler.errorNotified && handler.error == null) {
                // First result of several loaders: keep the error until another loader reports
                handler.error = exception;
                return;
            }
        }
        Exception error = handler.error;
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onError(exception);
        }
    }

    /**
     * A stored error outranks a cancel, which outranks success.
     */
    public static void deliverResult(PromoCreativeHandler handler, LoadCallback listener) {
        if (!handler.hasOverlayLoader() && !handler.hasVideoLoader() ) {
            listener.onSuccess(null);
            return;
        }
        boolean finished;
        synchronized (handler) {
            finished = handler.finished;
            if (!finished && !handler.errorNotified && handler.error == null) {
                // First result of several loaders: wait for another loader to report
                handler.errorNotified = true;
                return;
            }
        }
        Exception error = handler.error;
        if (error != null) {
            listener.onError(error);
            return;
        }
        if (finished){
            listener.onCancel();
            return;
        }
        listener.onSuccess(null);
    }

    /**
     * Mirrors deliverError: a first cancel is only recorded, later ones report any stored error or
     * else onCancel.
     */
    public final void notifyComplete(LoadCallback listener) {
        if (!hasOverlayLoader() && !hasVideoLoader()) {
            listener.onCancel();
            return;
        }
        synchronized (this) {
            if (!finished && !errorNotified && this.error == null) {
                this.finished = true;
                return;
            }
        }
        Exception error = this.error;
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onCancel();
        }
    }

    /**
     * Checks only the overlay loader, so with just a video loader every completion passes through.
     */
    public final void notifyLoaded(LoadCallback listener) {
        if (!hasOverlayLoader() ) {
            listener.onComplete();
            return;
        }
        // Only the first loader to report passes this on
        synchronized (this) {
            if (completionNotified) {
                return;
            }
            completionNotified = true;
        }
        listener.onComplete();
    }

    /**
     * Uses each loader's done flag, whereas isBackgroundReady asks isReady().
     */
    public final boolean isBackgroundFinished() {

        boolean flag = true;
        synchronized(this)
        {
            if (!this.backgroundLoader.done) {
                flag = false;
            } else {
                if (hasVideoLoader() && !this.videoLoader.done) {
                    flag = false;
                } else if (hasOverlayLoader() && !this.overlayLoader.done) {
                    flag = false;
                }
            }
            return flag;
        }
    }

    public final boolean isBackgroundReady()
    {
        synchronized(this)
        {
            boolean ready = false;
            if(backgroundLoader.isReady())
            {
                if(hasVideoLoader() && !videoLoader.isReady())
                    ready = false;
                else
                if(hasOverlayLoader() && !overlayLoader.isReady())
                    ready = false;
                else
                    ready = true;
            }
            return ready;
        }
    }

    @Override
    public final String toString() {
        return String.format("[PromoCreativeHandler: CreativeData=%s, ShouldUseOverlayImage=%b]", creativeData, hasOverlayLoader());
    }

    /**
     * Flags are reset before any prepare call because the callbacks of the new load read them;
     * prepare order is video, background, then overlay.
     */
    public final void startLoading(LoadCallback l, boolean requestedFromUser) {
        loading = true;
        completionNotified = false;
        finished = false;
        errorNotified = false;
        error = null;
            HandlerResultCallback dRC = new HandlerResultCallback(this, l);

            if(hasVideoLoader())
            {
                OverlayLoadCallback oRC = new OverlayLoadCallback(this, l);
                videoLoader.prepare(oRC, requestedFromUser);
            }
            backgroundLoader.prepare(dRC, requestedFromUser);
            if(hasOverlayLoader())
            {
                BackgroundLoadCallback dRC2 = new BackgroundLoadCallback(this, l);
                overlayLoader.prepare(dRC2, requestedFromUser);
            }
    }
}
