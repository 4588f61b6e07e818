package app.promo.image;

import app.callback.ResultCallback;

import app.lazy.LogUtils;

/**
 * Runs PromoImageHandler.prepare's load off the calling thread: the file cache first, otherwise a
 * download whose bytes ImageDownloadCallback caches and delivers.
 */
public final class ImageLoadTask implements Runnable {
   public final PromoImageHandler handler;
   public final ResultCallback<byte[]> callback;

   public ImageLoadTask(PromoImageHandler handler, ResultCallback<byte[]> callback) {
      this.handler = handler;
      this.callback = callback;
   }

   @Override
   public final void run() {
      byte[] cached = null;
      try {
         cached = this.handler.getFileCache().readBytes();
      } catch (Exception e) {
         // an unreadable cache file is downloaded again
         LogUtils.getLogger().getClass();
      }

      if (cached != null) {
         this.handler.deliver(this.callback, cached, true);
         return;
      }

      if (this.handler.downloader == null) {
         this.handler.downloader = new ImageDownloader(this.handler.url);
      }
      this.handler.downloader.download(new ImageDownloadCallback(this.handler, this.callback));
   }
}
