package app.work

import android.os.PowerManager
import java.util.WeakHashMap

/**
 * Holds onto a weak map of [PowerManager.WakeLock] instances.
 */
internal object WakeLockRegistry {
    /**
     * Keys are held weakly, so an entry disappears once its wake lock is otherwise unreachable.
     */
    val wakeLockTags: WeakHashMap<PowerManager.WakeLock, String> = WeakHashMap()
}
