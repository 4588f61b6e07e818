/*
 * Final step of a button image load. Success, cancel and error each call
 * TalbeVioButtonsPreparer.dispatchCallback with the stored supplier and handler, while complete
 * does not notify. The prepare() fallback relies on this to call onComplete then onCancel and
 * still notify once.
 */
package app.talbevio;

import app.callback.ResultCallback;
import app.lazy.LogUtils;

public final class TalbeVioPreparerCallback implements ResultCallback {

    public final TalbeVioButtonsPreparer preparer;
    public final TalbeVioButtonHandler buttonHandler;
    public final ServiceCallSupplier context;

    /**
     * previousCallback may be null, as onClose passes. In that case every dispatch below does
     * nothing.
     */
    public TalbeVioPreparerCallback(TalbeVioButtonsPreparer talbeVioPreparer, TalbeVioButtonHandler talbeVioButtonHandler, ServiceCallSupplier previousCallback) {
        preparer = talbeVioPreparer;
        buttonHandler = talbeVioButtonHandler;
        context = previousCallback;
    }

    @Override
    public final void onSuccess(Object data) {
        TalbeVioButtonsPreparer preparer = this.preparer;
        TalbeVioButtonHandler buttonHandler = this.buttonHandler;
        preparer.getClass();
        LogUtils.getLogger().getClass();

        // The loaded data is ignored; the supplier is told the button is ready.
        TalbeVioButtonsPreparer.dispatchCallback(context, buttonHandler);
    }

    @Override
    public final void onComplete() {
        // Only the fields and logger are read here, so a complete event alone never notifies the
        // supplier.
        TalbeVioButtonsPreparer preparer = this.preparer;
        TalbeVioButtonHandler buttonHandler = this.buttonHandler;
        preparer.getClass();
        LogUtils.getLogger().getClass();
    }

    @Override
    public final void onCancel() {
        TalbeVioButtonsPreparer preparer = this.preparer;
        TalbeVioButtonHandler buttonHandler = this.buttonHandler;
        preparer.getClass();
        LogUtils.getLogger().getClass();

        TalbeVioButtonsPreparer.dispatchCallback(context, buttonHandler);
    }

    /**
     * The exception is not forwarded; the supplier is notified the same way as on success or
     * cancel.
     */
    @Override
    public final void onError(Exception e) {
        TalbeVioButtonsPreparer preparer = this.preparer;
        TalbeVioButtonHandler buttonHandler = this.buttonHandler;
        preparer.getClass();
        LogUtils.getLogger().getClass();

        TalbeVioButtonsPreparer.dispatchCallback(context, buttonHandler);
    }
}
