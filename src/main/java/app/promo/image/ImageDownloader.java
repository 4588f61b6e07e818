package app.promo.image;

import app.callback.ResultCallback;

import common.StreamUtils;

import news.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Holds only the url; the constructor rejects an empty one.
 */
public final class ImageDownloader {
   public ImageDownloader(String url) {
      Preconditions.checkNotEmpty(url, "url must not be empty");
      this.url = url;
   }

   public static final Marker marker = MarkerFactory.getMarker("PromoCreativeImageDownloader");
   public final String url;

   /**
    * A GET of the url on the calling thread. onStart comes first, then one onError or onSuccess; an
    * HTTP error status surfaces as the connection's IOException.
    */
   public final void download(ResultCallback<byte[]> callback) {
      callback.onStart();
      byte[] bytes;
      try {
         URLConnection connection = new URL(this.url).openConnection();
         connection.connect();
         InputStream input = connection.getInputStream();
         ByteArrayOutputStream output = new ByteArrayOutputStream(4096);
         StreamUtils.copy(input, output);
         bytes = output.toByteArray();
      } catch (Exception e) {
         callback.onError(e);
         return;
      }
      callback.onSuccess(bytes);
   }
}
