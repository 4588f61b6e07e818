/*
 * Tracks one creative load for a NewsPreparer. Starting a load raises the preparer's state counter
 * by one. Success, cancel and error each lower it by one and call precache with the reloading flag
 * given at construction. Each outcome therefore pairs with exactly one onComplete, and the counter
 * returns to its old value.
 */
package news;

import org.slf4j.Logger;

import app.lazy.LogUtils;

import promo.creative.PromoCreativeHandler;

import app.callback.ResultCallback;

public final class LoadCallback implements ResultCallback {
    public final NewsPreparer loader;
    public final NewsCreativeDefault request;
    /**
     * This flag is passed on unchanged to every precache call this callback makes.
     */
    public final boolean reloading;

    public LoadCallback(NewsPreparer newsPreparer, NewsCreativeDefault newsCreativeHandler, boolean z) {
        this.loader = newsPreparer;
        this.request = newsCreativeHandler;
        this.reloading = z;
    }

    @Override
    public final void onSuccess(Object e) {
        NewsPreparer newsPreparer = this.loader;
        PromoCreativeHandler promoCreativeHandler = this.request;
        boolean z = this.reloading;
        newsPreparer.getClass();
        Logger logger = LogUtils.getLogger();
        String creativeId = promoCreativeHandler.creativeData.creativeId;
        logger.getClass();
        // Decrementing before precache lets precache see the load as finished. For example, with
        // one load under way, state goes 1 → 0 and then precache runs.
        newsPreparer.state--;
        newsPreparer.precache(z);
    }

    @Override
    public final void onComplete() {
        NewsPreparer newsPreparer = this.loader;
        PromoCreativeHandler promoCreativeHandler = this.request;
        // This is the only method that raises the counter. It does not call precache, because the
        // load has not ended yet.
        newsPreparer.state++;
        Logger logger = LogUtils.getLogger();
        String creativeId = promoCreativeHandler.creativeData.creativeId;
        logger.getClass();
    }

    @Override
    public final void onCancel() {
        NewsPreparer newsPreparer = this.loader;
        PromoCreativeHandler promoCreativeHandler = this.request;
        boolean z = this.reloading;
        newsPreparer.getClass();
        Logger logger = LogUtils.getLogger();
        String creativeId = promoCreativeHandler.creativeData.creativeId;
        logger.getClass();
        // Cancel is handled exactly like success: the counter drops and precaching goes on.
        newsPreparer.state--;
        newsPreparer.precache(z);
    }

    @Override
    public final void onError(Exception exc) {
        NewsPreparer newsPreparer = this.loader;
        PromoCreativeHandler promoCreativeHandler = this.request;
        boolean z = this.reloading;
        newsPreparer.getClass();
        Logger logger = LogUtils.getLogger();
        String creativeId = promoCreativeHandler.creativeData.creativeId;
        logger.getClass();
        // An error also lets precaching go on rather than stopping it.
        newsPreparer.state--;
        newsPreparer.precache(z);
    }
}
