/*
 * Version-neutral list of locales. The factory methods build a LocaleListWrapper around a platform
 * LocaleList on API 24 and up, and a LocaleListImpl below that. equals, hashCode and toString all
 * delegate to that backing mImpl. LocaleUtils adds language-tag parsing and a rule for matching
 * two locales.
 */
package app.locale;

import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import text.ScriptUtils;

import java.util.Locale;

public final class LocaleListCompat {
    /**
     * Shared result that forLanguageTags returns for null or empty input.
     */
    public static final LocaleListCompat sEmptyLocaleList = forLocales(new Locale[0]);
    public final LocaleListInterface mImpl;

    public static final class LocaleListApi {
        public static LocaleList getAdjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }

        public static LocaleList getSystemDefault() {
            return LocaleList.getDefault();
        }

        public static LocaleList newLocaleList(Locale... localeArr) {
            return new LocaleList(localeArr);
        }
    }

    public static final class LocaleUtils {
        /**
         * The two pseudo-locales en-XA and ar-XB, which matches never pairs with a different
         * locale.
         */
        public static final Locale[] sEnUsEnXaLocaleArray = new Locale[]{new Locale("en", "XA"), new Locale("ar", "XB")};

        public static Locale forLanguageTag(String str) {
            return Locale.forLanguageTag(str);
        }

        /**
         * The languages have to agree first; after that, only the first locale's script or country
         * decides. Example: en-US against en-GB, with no script found for en-US, fails on the
         * country check. A first locale with neither a script nor a country matches any locale of
         * the same language.
         */
        public static boolean matches(@NonNull Locale locale, @NonNull Locale locale2) {
            if (locale.equals(locale2)) {
                return true;
            }
            if (!locale.getLanguage().equals(locale2.getLanguage())) {
                return false;
            }
            // Pseudo-locales only match themselves
            for (Object equals : sEnUsEnXaLocaleArray) {
                if (equals.equals(locale)) {
                    return false;
                }
            }
            for (Object equals2 : sEnUsEnXaLocaleArray) {
                if (equals2.equals(locale2)) {
                    return false;
                }
            }
            String script = ScriptUtils.getScript(locale);
            if (script.isEmpty()) {
                String country = locale.getCountry();
                if (country.isEmpty() || country.equals(locale2.getCountry())) {
                    return true;
                }
                return false;
            }
            // When the first locale has a script, countries are ignored and the two scripts must
            // be equal.
            return script.equals(ScriptUtils.getScript(locale2));
        }
    }

    @NonNull
    public static LocaleListCompat forLocales(@NonNull Locale... localeArr) {
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = LocaleListApi.newLocaleList(localeArr);
            return new LocaleListCompat(new LocaleListWrapper(localeList));
        }
        return new LocaleListCompat(new LocaleListImpl(localeArr));
    }

    @NonNull
    public static LocaleListCompat forLanguageTags(String str) {
        if (str != null && !str.isEmpty()) {
            // Limit -1 keeps trailing empty pieces. Each comma-separated piece becomes one locale
            // in the same order, so "en-US,fr" gives a two-entry list.
            String[] split = str.split(",", -1);
            int length = split.length;
            Locale[] localeArr = new Locale[length];
            for (int i = 0; i < length; i++) {
                localeArr[i] = LocaleUtils.forLanguageTag(split[i]);
            }
            return forLocales(localeArr);
        }
        return sEmptyLocaleList;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LocaleListCompat) {
            return this.mImpl.equals(((LocaleListCompat) obj).mImpl);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.mImpl.hashCode();
    }

    @Override
    @NonNull
    public String toString() {
        return this.mImpl.toString();
    }

    public LocaleListCompat(LocaleListInterface localeListInterface) {
        this.mImpl = localeListInterface;
    }
}
