package app.promo.image;

import news.Preconditions;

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
}
