/*
 * Returns an object chosen by the index given at construction. Index 2 loads the LoadableService
 * implementations with the application context and returns the only one, or null when there is
 * none; index 3 returns MediumRectangle's no-op show callback, and every other index returns
 * NativeAd's no-op load callback.
 */
package backup;

import android.content.Context;
import callback.Loader;
import util.Messages;
import com.ixtenix.felis.ads.mrec.MediumRectangle;
import com.ixtenix.felis.ads.nat.NativeAd;
import core.AppContextHolder;
import core.LoadableService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import kotlin.collections.CollectionsKt;

/**
 * The cases 2 to 4 of {@link DispatchingSupplier}, moved here verbatim: no code creates them, and
 * they need types the tree does not hold (core.AppContextHolder, core.LoadableService,
 * util.Messages, an obfuscated list helper, the ad interfaces' no-op callbacks).
 */
public final class DispatchingSupplierUnusedCases {
    public final int index;

    public DispatchingSupplierUnusedCases(int i) {
        this.index = i;
    }

    public final Object invoke() {
        switch (index) {
            case 2:
            {
                Context context = AppContextHolder.appContext;

                // Index 2 needs the application context to load each service, so a missing one
                // fails before any lookup.
                if (context == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                Iterator it;
                // Any failure while building the iterator is rethrown as
                // ServiceConfigurationError, keeping the message and cause.
                try {
                    it = Arrays.asList(new LoadableService[0]).iterator();
                } catch (Throwable th) {
                    throw new ServiceConfigurationError(th.getMessage(), th);
                }
                ArrayList arrayList = androidx.activity.b_2.e(it, "iterator(...)");
                // Each element is loaded with the context before it is collected, so a load that
                // throws ends the lookup.
                while (it.hasNext()) {
                    Loader next = (Loader) it.next();
                    next.load(context);
                    arrayList.add(next);
                }
                // Two or more collected services are an error; with zero, firstOrNull returns
                // null.
                if (arrayList.size() > 1) {
                    StringBuilder sb = new StringBuilder("Multiple implementations available when expecting only one for: '");
                    throw new IllegalStateException(Messages.withClassName(LoadableService.class, sb, '\''));
                }
                return (LoadableService) (Loader) CollectionsKt.firstOrNull(arrayList);
            }
            case 3:
                return MediumRectangle.DefaultImpls.noOpShowCallback();
            default:
                return NativeAd.DefaultImpls.noOpLoadCallback();
        }
    }
}
