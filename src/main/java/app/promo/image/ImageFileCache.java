/*
 * Stores and loads one image file at a fixed path. Reads and writes lock on the instance.
 * PromoImageHandler shares instances per path through a CachePool, so handlers that point at the
 * same file serialize their access.
 */
package app.promo.image;

import app.lazy.LogUtils;

import common.StreamUtils;

import news.Preconditions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public final class ImageFileCache {
   public ImageFileCache(String filePath) {
      Preconditions.checkNotEmpty(filePath, "filePath must not be empty");
      this.filePath = filePath;
   }

   public final String filePath;

   public static final Marker marker = MarkerFactory.getMarker("PromoCreativeImageCache");

   /**
    * Any IOException from opening or copying reaches the caller; ImageDownloadCallback catches it.
    */
   public final void writeBytes(byte[] bytes) throws IOException {
      synchronized(this) {
         // Creates any missing parent directories first. The FileOutputStream then replaces the
         // file's contents with the given bytes.
         String parent = (new File(this.filePath)).getParent();
         (new File(parent)).mkdirs();
         String path = this.filePath;
         Logger logger = LogUtils.getLogger();
         int length = bytes.length;
         logger.getClass();

         StreamUtils.copy(new ByteArrayInputStream(bytes), new BufferedOutputStream(new FileOutputStream(new File(path))));
      }
   }

   public final byte[] readBytes() throws IOException {
      synchronized(this) {
         String path = this.filePath;

         byte[] bytes;
         // A missing file yields null rather than an exception. An existing file is read whole
         // into memory.
         if (!(new File(path)).exists()) {
            LogUtils.getLogger().getClass();

            bytes = null;
         } else {
            LogUtils.getLogger().getClass();

            BufferedInputStream input = new BufferedInputStream(new FileInputStream(new File(path)));
            ByteArrayOutputStream output = new ByteArrayOutputStream(4096);
            StreamUtils.copy(input, output);
            bytes = output.toByteArray();
         }

         return bytes;
      }
   }
}
