package app.callbacks2

import android.app.ActivityManager
import android.content.Context
import app.info.AppInfoProvider
import app.lazy.LogUtils
import app.navigation4.NavigationImpl
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.core.networking.cache.StorageCacheImpl
import com.ixtenix.felis.userstate.UserStateImpl
import app.compliance.core.j_2

/**
 * Each kind picks one action, and target must be the type that branch casts to, or a
 * ClassCastException is thrown.
 */
class MultiActionFunction0(
    val kind: Int,
    val target: Any,
) : Function0<Any?> {
    /**
     * The directions argument is not stored; this constructor always builds kind 1 around the
     * navigation.
     */
    constructor(navigation: NavigationImpl, directions: Int?) : this(1, navigation)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> { (target as MainActivity).handleAction(); Unit }
            // The captured directions are always null here, so this branch can only fail
            1 -> { throw NullPointerException() }
            2 -> { val s = target as UserStateImpl; (s.activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData(); Unit }
            // Reflection failures are caught, and this branch returns the Result itself rather
            // than the provider.
            3 -> { kotlin.runCatching { Class.forName("android.webkit.WebViewFactory").getDeclaredMethod("getProvider").apply { isAccessible = true }.invoke(null) }.onFailure { LogUtils.getLogger() } }
            4 -> {
                runCatching {
                    AdvertisingIdClient::class.java.getMethod(
                        "getAdvertisingIdInfo",
                        Context::class.java
                    )
                }.apply {
                    // On failure this logs only when j_2.b is set, and throws if j_2.c is then
                    // null. It returns the Method or null.
                    exceptionOrNull()?.let {
                        val message = "Can't load Google advertising id implementation: ${it.message}"
                        if (j_2.b) {
                            val fileLogger = j_2.c ?: throw UninitializedPropertyAccessException("lateinit property fileLogger has not been initialized")
                            fileLogger.a(message)
                        }
                    }
                }.getOrNull()
            }
            // Only a package name under the "com.ixtenix." prefix gives true.
            5 -> { (target as AppInfoProvider).getContext().packageName.startsWith("com.ixtenix.") }
            // Collects the names of the cached files and adds their sizes to the current cache size
            else -> { val cache = target as StorageCacheImpl; val names = mutableSetOf<String>(); cache.dir.get().listFiles()?.let { f -> f.sortBy { it.name }; for (file in f) { val fileName = file.name; if (fileName != "StorageCacheMetadata" && !fileName.endsWith(".temp")) { cache.currentSize += file.length(); names.add(fileName) } } }; names }
        }
    }
}
