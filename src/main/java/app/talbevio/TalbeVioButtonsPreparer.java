/*
 * Starts button image loads for handlers and reports back through a ServiceCallSupplier. prepare()
 * checks the handler, starts adState.prepare with a TalbeVioLoadCallback that forwards to a
 * TalbeVioPreparerCallback, and that callback later calls dispatchCallback. dispatchCallback posts
 * the plugin's onButtonReady to the main thread.
 */
package app.talbevio;

import java.util.ArrayList;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import news.AppUtilsKt;
import news.NewsData;
import resolver.UrlResolver;
import talbevio.TalbeVioPlugin;
import app.base.BaseContext;

public final class TalbeVioButtonsPreparer {

    public static final Marker logMarker = MarkerFactory.getMarker("TalbeVioButtonsPreparer");

    public ArrayList handlers;
    public NewsData context;
    public String placementName;
    public UrlResolver cache;

    /**
     * A null supplier makes this a no-op, which is how callers that pass no callback, such as
     * onClose, avoid notification.
     */
    public static void dispatchCallback(ServiceCallSupplier context, TalbeVioButtonHandler buttonHandler) {
        if (context == null) {
            return;
        }
        TalbeVioPlugin manager = (TalbeVioPlugin) context.coroutine;
        // getClass() makes a null plugin throw NullPointerException here, not later inside the
        // posted lambda.
        manager.getClass();
        AppUtilsKt.runOnMainThread(() -> manager.onButtonReady((BaseContext) context.context, buttonHandler));
    }

    /**
     * The first check runs without the lock. If it fails, the callback is dispatched at once and
     * nothing loads. If it passes, the check is repeated under the handler's lock before loading,
     * because another thread may have changed the state in between.
     */
    public final void prepare(TalbeVioButtonHandler buttonHandler, ServiceCallSupplier previousCallback, boolean canReuse) {
        boolean isPrepared = buttonHandler.canShow(canReuse);
        if (!isPrepared) {
            dispatchCallback(previousCallback, buttonHandler);
            return;
        }

        TalbeVioPreparerCallback prevCallback = new TalbeVioPreparerCallback(this, buttonHandler, previousCallback);

        synchronized (buttonHandler) {
            if (buttonHandler.canShow(canReuse)) {
                TalbeVioLoadCallback loadCallback = new TalbeVioLoadCallback(buttonHandler, prevCallback);
                buttonHandler.adState.prepare(loadCallback, canReuse);
                return;
            }
        }
        // The state changed between the two checks. onComplete followed by onCancel leads to
        // exactly one dispatch, since onComplete on TalbeVioPreparerCallback does not dispatch.
        prevCallback.onComplete();
        prevCallback.onCancel();
    }
}
