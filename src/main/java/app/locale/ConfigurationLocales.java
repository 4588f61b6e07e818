/*
 * Builds a LocaleListCompat from an Android Configuration and writes one back, using the
 * LocaleList API on API 24 and up and the single Configuration.locale field below that.
 */
package app.locale;

import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

public final class ConfigurationLocales {
   @NonNull
   public static LocaleListCompat fromConfiguration(@NonNull Configuration configuration) {
      if (Build.VERSION.SDK_INT >= 24) {
         LocaleList locales = ConfigurationApi.getLocales(configuration);
         return new LocaleListCompat(new LocaleListWrapper(locales));
      }

      // Before API 24 the configuration carries one locale, so the result has one entry.
      return LocaleListCompat.forLocales(configuration.locale);
   }

   public static final class ConfigurationApi {
      public static LocaleList getLocales(Configuration configuration) {
         return configuration.getLocales();
      }

      /**
       * Casts mImpl.unwrap() to LocaleList, so the list passed in has to be backed by a
       * LocaleListWrapper.
       */
      public static void setLocales(@NonNull Configuration configuration, @NonNull LocaleListCompat locales) {
         configuration.setLocales((LocaleList) locales.mImpl.unwrap());
      }
   }
}
