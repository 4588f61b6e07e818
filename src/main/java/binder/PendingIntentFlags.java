/*
 * Supplies a mutability flag that exists only on newer API levels.
 */
package binder;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentFlags {
    /**
     * On API 31 and above this is FLAG_MUTABLE; below that it is 0, so OR-ing it into flags
     * changes nothing.
     */
    public static final int MUTABLE_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
}
