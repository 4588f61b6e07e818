/*
 * Runs one of several unrelated actions, chosen by kind, on a target whose type that kind expects.
 * Kind 0 runs the activity's action, 1 navigates up, 2 wipes the app's user data, and 3 to 5
 * throw.
 */
package app.callbacks2

import android.app.ActivityManager
import android.content.Context
import app.lazy.LogUtils
import app.navigation4.NavigationImpl
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.core.networking.cache.StorageCacheImpl
import com.ixtenix.felis.userstate.UserStateImpl

class MultiActionFunction0(
    val kind: Int,
    val target: Any,
) : Function0<Any?> {
    /**
     * directions is ignored, so this constructor always builds kind 1.
     */
    constructor(navigation: NavigationImpl, directions: Int?) : this(1, navigation)

    /**
     * Each branch casts target on its own, so pairing a kind with the wrong target throws
     * ClassCastException.
     */
    override fun invoke(): Any? {
        // Any kind not listed, negatives included, reaches the cache scan. It visits files in name
        // order, skips the metadata file and .temp files, and returns an empty set when the
        // directory cannot be listed.
        return when (kind) {
            0 -> { (target as MainActivity).handleAction(); Unit }
            // The request code is not kept: this goes up from the current destination.
            1 -> { (target as NavigationImpl).navController.navigateUp() }
            // clearApplicationUserData erases this app's data, and the system then stops the app.
            2 -> { val s = target as UserStateImpl; (s.activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData(); Unit }
            3, 4 -> throw IllegalArgumentException("case $kind is library code, see MultiActionFunction0LibraryCases")
            5 -> throw IllegalArgumentException("case $kind is not created by the program, see MultiActionFunction0UnusedCases")
            // Collects the names of the cached files and adds their sizes to the current cache size
            else -> { val cache = target as StorageCacheImpl; val names = mutableSetOf<String>(); cache.dir.get().listFiles()?.let { f -> f.sortBy { it.name }; for (file in f) { val fileName = file.name; if (fileName != "StorageCacheMetadata" && !fileName.endsWith(".temp")) { cache.currentSize += file.length(); names.add(fileName) } } }; names }
        }
    }
}
