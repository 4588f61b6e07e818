/*
 * Plain holder of two flags and a pending LocaleHolder, without behavior.
 */
package app.locale;

import common.LocaleHolder;

@Deprecated
public final class LocaleSettings {
   public boolean locales;
   public boolean synced;
   public LocaleHolder pending;
}
