/*
 * Produces one of three values on demand, chosen by kind. Kind 0 gives a timestamp formatter, kind
 * 1 looks up at most one OptionalExtension loader after loading it with the app context, and every
 * other kind gives a no-op native ad load callback.
 */
package app.lazy;

import android.content.Context;

import callback.Loader;

import com.ixtenix.felis.ads.nat.NativeAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.ServiceConfigurationError;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import deeplink.AppContextHolder;
import services.OptionalExtension;

import util.Messages;

public final class LazySupplier implements Function0 {
    public final int kind;

    public LazySupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // A fresh formatter is built on every call; SimpleDateFormat is not thread-safe,
                // so sharing one would need outside locking.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            case 1:
                {
                    // The app context must already be set in AppContextHolder; if it is not, this
                    // kind fails before any loader is touched.
                    Context context = AppContextHolder.context;
                    if (context == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    Iterator iterator;
                    try {
                        iterator = Arrays.asList(new OptionalExtension[0]).iterator();
                    } catch (Throwable e) {
                        // Any failure while building the iterator is rethrown as
                        // ServiceConfigurationError, the same type ServiceLoader uses for lookup
                        // failures.
                        throw new ServiceConfigurationError(e.getMessage(), e);
                    }
                    ArrayList list = androidx.activity.b_2.e(iterator, "iterator(...)");
                    while (iterator.hasNext()) {
                        Loader loader = (Loader) iterator.next();
                        // Each loader gets load(context) before it is collected, so any loader
                        // returned has already been loaded.
                        loader.load(context);
                        list.add(loader);
                    }
                    // At most one registered implementation is allowed
                    if (list.size() > 1) {
                        throw new IllegalStateException(Messages.withClassName(OptionalExtension.class,
                                new StringBuilder("Multiple implementations available when expecting only one for: '"),
                                '\''));
                    }
                    // Returns the only loader, or null when the list is empty.
                    return (OptionalExtension) (Loader) CollectionsKt.firstOrNull(list);
                }
            default:
                return NativeAd.DefaultImpls.noOpLoadCallback();
        }
    }
}
