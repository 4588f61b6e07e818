/*
 * Loads one promo image, keyed by its url, and hands the bytes to callbacks. prepare decides under
 * the instance lock whether to start a load, which runs as an ImageLoadTask on the network
 * executor, or to queue the callback in waiters. Outcomes come back through storeData and through
 * deliver, which also calls the caller and drains waiters. getFileCache lazily picks the
 * ImageFileCache for the url and shares it through the CachePool.
 */
package app.promo.image;

import android.os.Looper;

import app.callback.MainThreadCallback;
import app.callback.ResultCallback;

import app.concurrent.CompatExecutors;

import app.lazy.LogUtils;

import cache.CachePool;

import news.Preconditions;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public final class PromoImageHandler {
   /**
    * done and preparing change together, only inside synchronized(this) blocks in prepare and
    * storeData.
    */
   public volatile boolean done;
   /**
    * Null until a load succeeds; storeData sets it back to null on failure or cancel.
    */
   public byte[] data;
   public ImageFileCache fileCache;
   public ImageDownloader downloader;
   public final CachePool cachePool;
   public final String cacheDir;
   public final String url;
   public volatile boolean preparing;
   // Callbacks that asked to prepare while a load was already running or finished
   public final ArrayList<ResultCallback<byte[]>> waiters = new ArrayList<>();
   public static final Marker marker = MarkerFactory.getMarker("PromoCreativeImageHandler");

   public final void deliver(ResultCallback<byte[]> callback, byte[] data, boolean fromCache) {
      this.storeData(data);
      if (fromCache) {
         Logger logger = LogUtils.getLogger();
         int length = data.length;
         String filePath = this.getFileCache().filePath;
         logger.getClass();
      } else {
         Logger logger = LogUtils.getLogger();
         int length = data.length;
         String filePath = this.getFileCache().filePath;
         logger.getClass();
      }

      if (callback != null) {
         callback.onSuccess(data);
      }

      ArrayList<ResultCallback<byte[]>> waiters = this.waiters;
      // Waiters are moved to a copy under their own lock and called after that lock is released.
      // Callbacks therefore run without holding it, and later arrivals start a new queue.
      if (waiters != null && !waiters.isEmpty()) {
         ArrayList<ResultCallback<byte[]>> copy = new ArrayList<>();
         synchronized(this.waiters) {
            copy.addAll(this.waiters);
            this.waiters.clear();
         }

         for (ResultCallback<byte[]> waiter : copy) {
            waiter.onSuccess(data);
         }
      }

   }

   public final boolean isReady() {
      return this.data != null;
   }

   @Override
   public final String toString() {
      StringBuilder builder = (new StringBuilder()).append("[PromoCreativeImageHandler: url=").append(this.url).append(", FilePath=");
      String filePath = this.getFileCache().filePath;
      builder = builder.append(filePath).append(", IsPreparing=");
      boolean preparing = this.preparing;
      builder = builder.append(preparing).append(", IsDone=");
      boolean state = this.done;
      builder = builder.append(state).append(", IsReady=");
      state = this.isReady();
      return builder.append(state).append(']').toString();
   }

   public final ImageFileCache getFileCache() {
      if (this.fileCache == null) {
         String url = this.url;

         // The cache file is named after the hex SHA-1 of the url
         String fileName = "";
         try {
            byte[] bytes = url.getBytes("UTF-8");
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
               // Masking with 0xff maps a negative byte into 0-255, and one-digit results get a
               // leading zero. For example, byte 0x0a becomes "0a", so the 20-byte digest gives 40
               // characters.
               String hex = Integer.toHexString(digest[i] & 0xff);
               if (hex.length() == 1) {
                  buffer.append('0');
               }
               buffer.append(hex);
            }
            fileName = buffer.toString();
         } catch (Exception e) {
            // the file name stays empty when hashing fails
         }

         String path = (new File(this.cacheDir, fileName)).getPath();
         CachePool cachePool = this.cachePool;
         ImageFileCache cache;
         // The lookup and the insert both happen under the pool's lock, so two handlers that
         // resolve the same path get the same ImageFileCache.
         synchronized(cachePool) {
            Object cached = cachePool.getObject(path);
            if (cached == null) {
               cache = new ImageFileCache(path);
               cachePool.put(path, cache);
            } else {
               cache = (ImageFileCache) cached;
            }
         }

         this.fileCache = cache;
      }

      return this.fileCache;
   }

   public PromoImageHandler(CachePool cachePool, String cacheDir, String url) {
      Preconditions.checkNotNull(cachePool, "cachePool must not be null");
      Preconditions.checkNotEmpty(cacheDir, "cacheDirPath must not be empty");
      Preconditions.checkNotEmpty(url, "url must not be empty");
      this.cachePool = cachePool;
      this.cacheDir = cacheDir;
      this.url = url;
   }

   /**
    * Even when called with null, this marks the load finished, so a later prepare without
    * forceLoad does not restart it.
    */
   public final void storeData(byte[] data) {
      synchronized(this) {
         this.data = data;
         this.preparing = false;
         this.done = true;
      }
   }

   public final void prepare(ResultCallback<byte[]> callback, boolean forceLoad) {
      LogUtils.getLogger().getClass();

      boolean busy;
      synchronized(this) {
         busy = true;
         // A load starts only when none is running and either forceLoad is set or no earlier load
         // has finished. For example, preparing false, done true and forceLoad false make the call
         // busy.
         if (!this.preparing && (forceLoad || !this.done)) {
            this.preparing = true;
            busy = false;
            this.done = false;
         } else {
            LogUtils.getLogger().getClass();
         }
      }

      // onComplete reaches the caller first on both paths. A busy call then gets onCancel on the
      // original callback, while its wrapped form, on a thread with a Looper, waits in waiters for
      // a later deliver.
      callback.onComplete();
      ResultCallback<byte[]> target;
      if (Looper.myLooper() != null) {
         target = new MainThreadCallback<>(callback);
      } else {
         target = callback;
      }

      if (busy) {
         callback.onCancel();
         synchronized(this.waiters) {
            this.waiters.add(target);
         }
         return;
      }

      CompatExecutors.networkExecutor.execute(new ImageLoadTask(this, target));
   }
}
