/*
 * Adapts a platform LocaleList to LocaleListInterface and forwards each query to it. unwrap hands
 * back the LocaleList itself, which ConfigurationLocales casts when it sets configuration locales.
 */
package app.locale;

import android.os.LocaleList;

import app.compat.LocaleListUtils;

import java.util.Locale;

public final class LocaleListWrapper implements LocaleListInterface {
   public final LocaleList localeList;

   @Override
   public final boolean equals(Object other) {
      // Equality is by content: the other side is cast to LocaleListInterface, and its unwrapped
      // list is compared with this one through LocaleListUtils.contentEquals.
      LocaleList localeList = this.localeList;
      return LocaleListUtils.contentEquals(((LocaleListInterface) other).unwrap(), localeList);
   }

   @Override
   public final Locale get(int index) {
      return this.localeList.get(index);
   }

   @Override
   public final int hashCode() {
      return this.localeList.hashCode();
   }

   @Override
   public final boolean isEmpty() {
      return this.localeList.isEmpty();
   }

   @Override
   public final int size() {
      return this.localeList.size();
   }

   @Override
   public final String toString() {
      return this.localeList.toString();
   }

   @Override
   public final String toLanguageTags() {
      return this.localeList.toLanguageTags();
   }

   @Override
   public final Object unwrap() {
      return this.localeList;
   }

   /**
    * The argument is typed Object but is cast to LocaleList here.
    */
   public LocaleListWrapper(Object localeList) {
      this.localeList = (LocaleList) localeList;
   }
}
