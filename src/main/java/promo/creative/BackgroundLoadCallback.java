/*
 * Turns a byte-array ResultCallback into calls on PromoCreativeHandler's shared bookkeeping: each
 * outcome goes to the matching handler method along with the listener given at construction.
 * startLoading hands an instance of this class to the overlay loader, so its outcome is merged
 * with the other loaders' before the listener hears one result. The downloaded bytes are not
 * passed on; success reaches the listener with a null payload.
 */
package promo.creative;

import app.callback.ResultCallback;
import app.lazy.LogUtils;
import news.LoadCallback;

import org.slf4j.Logger;
import org.slf4j.Marker;

public final class BackgroundLoadCallback implements ResultCallback<byte[]> {
    public final PromoCreativeHandler handler;
    public final LoadCallback listener;

    public BackgroundLoadCallback(PromoCreativeHandler handler, LoadCallback listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(byte[] data) {
        {
            Logger logger = LogUtils.getLogger();
            Marker logMarker = PromoCreativeHandler.logMarker;
            PromoCreativeHandler handler = this.handler;
            String creativeId = handler.creativeData.creativeId;
            logger.getClass();
            // deliverResult may hold this success until another loader reports, and then report
            // that loader's stored error, a cancel, or success.
            PromoCreativeHandler.deliverResult(handler, this.listener);
        }
    }
    @Override
    public final void onComplete() {
        {
            Logger logger = LogUtils.getLogger();
            Marker logMarker = PromoCreativeHandler.logMarker;
            PromoCreativeHandler handler = this.handler;
            String creativeId = handler.creativeData.creativeId;
            logger.getClass();
            // When an overlay loader exists, notifyLoaded lets only the first completion of this
            // load reach the listener.
            handler.notifyLoaded(this.listener);
        }
    }
    @Override
    public final void onCancel() {
        {
            Logger logger = LogUtils.getLogger();
            Marker logMarker = PromoCreativeHandler.logMarker;
            PromoCreativeHandler handler = this.handler;
            String creativeId = handler.creativeData.creativeId;
            logger.getClass();
            // A cancel goes through notifyComplete, which only records it as finished if it is the
            // first report.
            handler.notifyComplete(this.listener);
        }
    }
    @Override
    public final void onError(Exception error) {
        {
            Logger logger = LogUtils.getLogger();
            Marker logMarker = PromoCreativeHandler.logMarker;
            PromoCreativeHandler handler = this.handler;
            String creativeId = handler.creativeData.creativeId;
            logger.getClass();
            // A first error is stored by the handler and reaches the listener when a later loader
            // reports.
            PromoCreativeHandler.deliverError(handler, this.listener, error);
        }
    }
}
