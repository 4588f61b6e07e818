/*
 * Produces one of three values on demand, chosen by kind. Kind 0 gives the logger named in the
 * call, kind 1 a no-op banner load callback, and every other kind at most one OptionalService
 * loader, loaded with the app context.
 */
package app.lazy;

import android.content.Context;

import callback.Loader;

import com.ixtenix.felis.ads.banner.Banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import org.slf4j.LoggerFactory;

import deeplink.AppContextHolder;
import services.OptionalService;

import util.Messages;

public final class LazyValue implements Function0 {
    public final int kind;

    public LazyValue(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // LoggerFactory may return the same logger for the same name on repeated calls.
                return LoggerFactory.getLogger("felis");
            case 1:
                return Banner.DefaultImpls.noOpLoadCallback();
            default:
                {
                    // The app context must already be set in AppContextHolder; otherwise this kind
                    // throws before any loader runs.
                    Context context = AppContextHolder.context;
                    if (context == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    Iterator iterator;
                    try {
                        iterator = Arrays.asList(new OptionalService[0]).iterator();
                    } catch (Throwable e) {
                        // Failures while building the iterator surface as
                        // ServiceConfigurationError, matching what ServiceLoader throws.
                        throw new ServiceConfigurationError(e.getMessage(), e);
                    }
                    ArrayList list = androidx.activity.b_2.e(iterator, "iterator(...)");
                    while (iterator.hasNext()) {
                        Loader loader = (Loader) iterator.next();
                        // Loading happens before the loader is added, so a returned loader is
                        // always loaded.
                        loader.load(context);
                        list.add(loader);
                    }
                    // At most one registered implementation is allowed
                    if (list.size() > 1) {
                        throw new IllegalStateException(Messages.withClassName(OptionalService.class,
                                new StringBuilder("Multiple implementations available when expecting only one for: '"),
                                '\''));
                    }
                    // Gives the single loader, or null when none was collected.
                    return (OptionalService) (Loader) CollectionsKt.firstOrNull(list);
                }
        }
    }
}
