/*
 * A no-argument function whose result is chosen by the index fixed at construction: index 0
 * returns the application component's preferences, index 1 returns a new timestamp formatter, and
 * any other index throws.
 */
package backup;

import com.ixtenix.felis.backup.TalkingBackupAgent;
import app.component2.AppComponent;
import java.text.SimpleDateFormat;
import java.util.Locale;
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
                // A new instance is built on every call in the default locale, so no two callers
                // share one; SimpleDateFormat is not thread-safe.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            default:
                throw new IllegalArgumentException("case " + index + " is not created by the program, see DispatchingSupplierUnusedCases");
        }
    }
}
