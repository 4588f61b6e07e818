/*
 * Handles the outcome of a promo image download for a PromoImageHandler. Failures and cancels
 * clear the handler's data and are passed on to the caller. A non-empty download is written to the
 * handler's file cache and then delivered to the caller's callback and to any queued waiters.
 */
package app.promo.image;

import app.callback.ResultCallback;

import app.lazy.LogUtils;

import org.slf4j.Logger;

public final class ImageDownloadCallback implements ResultCallback<byte[]> {
   public final PromoImageHandler cacheHandler;
   public final ResultCallback<byte[]> callback;

   @Override
   public final void onComplete() {
   }

   @Override
   public final void onError(Exception error) {
      // storeData(null) still marks the handler done and not preparing, so isReady reports false
      // afterwards.
      this.cacheHandler.storeData(null);
      LogUtils.getLogger().getClass();

      ResultCallback<byte[]> callback = this.callback;
      if (callback != null) {
         callback.onError(error);
      }
   }

   @Override
   public final void onCancel() {
      this.cacheHandler.storeData(null);
      LogUtils.getLogger().getClass();

      ResultCallback<byte[]> callback = this.callback;
      if (callback != null) {
         callback.onCancel();
      }
   }

   @Override
   public final void onSuccess(byte[] data) {
      PromoImageHandler handler = this.cacheHandler;
      handler.getClass();
      int length = data.length;
      ResultCallback<byte[]> callback = this.callback;

      // An empty body counts as a failure, so a zero-length download is never stored as the image.
      if (length == 0) {
         Exception error = new Exception("Downloaded zero data");
         handler.storeData(null);
         LogUtils.getLogger().getClass();

         if (callback != null) {
            callback.onError(error);
         }
      } else {
         // A failed cache write is only logged. The bytes are still delivered from memory, with
         // fromCache false.
         try {
            handler.getFileCache().writeBytes(data);
         } catch (Exception e) {
            Logger logger = LogUtils.getLogger();
            String filePath = handler.getFileCache().filePath;
            logger.getClass();
         }

         handler.deliver(callback, data, false);
      }

   }

   public ImageDownloadCallback(PromoImageHandler cacheHandler, ResultCallback<byte[]> callback) {
      this.cacheHandler = cacheHandler;
      this.callback = callback;
   }
}
