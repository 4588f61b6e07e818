package backup;

import android.content.Context;

import callback.Loader;

import util.Messages;

import com.ixtenix.felis.ads.mrec.MediumRectangle;
import com.ixtenix.felis.ads.nat.NativeAd;
import com.ixtenix.felis.backup.TalkingBackupAgent;

import app.component2.AppComponent;

import core.AppContextHolder;
import core.LoadableService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.ServiceConfigurationError;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Supplies the value selected by the given index.
 */
public final class DispatchingSupplier implements Function0 {
    public final int index;

    public DispatchingSupplier(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
            {
                int i = TalkingBackupAgent.backupVersion;
                AppComponent.Companion.getClass();
                return AppComponent.Companion.getInstance().getPreferences();
            }
            case 1:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            case 2:
            {
                Context context = AppContextHolder.appContext;

                if (context == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                Iterator it;
                try {
                    it = Arrays.asList(new LoadableService[0]).iterator();
                } catch (Throwable th) {
                    throw new ServiceConfigurationError(th.getMessage(), th);
                }
                ArrayList arrayList = androidx.activity.b_2.e(it, "iterator(...)");
                while (it.hasNext()) {
                    Loader next = (Loader) it.next();
                    next.load(context);
                    arrayList.add(next);
                }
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
