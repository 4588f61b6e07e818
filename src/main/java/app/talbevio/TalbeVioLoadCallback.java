/*
 * Bridges the button image loader's ResultCallback to TalbeVioPreparerCallback. Each event is
 * forwarded to the same method on the wrapped callback, after the logger and the handler's
 * creative data are looked up.
 */
package app.talbevio;

import org.slf4j.Logger;
import org.slf4j.Marker;

import app.callback.ResultCallback;
import app.lazy.LogUtils;

public final class TalbeVioLoadCallback implements ResultCallback<byte[]> {
    public final TalbeVioButtonHandler handler;
    public final TalbeVioPreparerCallback callback;

    public TalbeVioLoadCallback(TalbeVioButtonHandler handler, TalbeVioPreparerCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(byte[] data) {
        // The loaded image bytes are not passed on; the next step is notified with null.
        byte[] bytes = data;

        Logger log = LogUtils.getLogger();
        Marker marker = TalbeVioButtonHandler.logMarker;
        TalbeVioCreativeData creativeData = handler.creativeData;
        log.getClass();

        // TalbeVioPreparerCallback ignores its argument and dispatches the waiting callback.
        callback.onSuccess(null);
    }

    /**
     * onComplete forwards without dispatching, because TalbeVioPreparerCallback.onComplete does
     * not notify.
     */
    @Override public final void onComplete() {
        Logger log = LogUtils.getLogger();
        Marker marker = TalbeVioButtonHandler.logMarker;
        TalbeVioCreativeData creativeData = handler.creativeData;
        log.getClass();

        callback.onComplete();
    }

    @Override public final void onCancel() {
        Logger log = LogUtils.getLogger();
        Marker marker = TalbeVioButtonHandler.logMarker;
        TalbeVioCreativeData creativeData = handler.creativeData;
        log.getClass();

        callback.onCancel();
    }

    /**
     * The error is passed through unchanged, and the next step dispatches the waiting callback.
     */
    @Override public final void onError(Exception error) {
        Logger log = LogUtils.getLogger();
        Marker marker = TalbeVioButtonHandler.logMarker;

        TalbeVioCreativeData creativeData = handler.creativeData;

        log.getClass();

        callback.onError(error);
    }
}
