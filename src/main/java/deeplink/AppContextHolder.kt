package deeplink

import android.content.Context
import java.util.ServiceConfigurationError
import java.util.ServiceLoader

/**
 * Holds the application context for the optional services below, each looked up once through
 * ServiceLoader. None is bundled, so both resolve to null: no in-app data and no deep link.
 */
object AppContextHolder {
    @JvmField
    var context: Context? = null

    val lazyData: Lazy<InAppData?> = lazy { loadSingle(InAppData::class.java) }

    private val lazyDeepLink: Lazy<FirebaseDeepLink?> = lazy { loadSingle(FirebaseDeepLink::class.java) }

    fun firebaseDeepLink(context: Context): FirebaseDeepLink? {
        if (this.context == null) {
            this.context = context.applicationContext
        }
        return lazyDeepLink.value
    }

    // At most one implementation is allowed; each found one is loaded with the context first.
    private fun <T : callback.Loader<Context>> loadSingle(type: Class<T>): T? {
        val context = checkNotNull(context)
        val services = try {
            ServiceLoader.load(type, type.classLoader).toList()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
        services.forEach { it.load(context) }
        check(services.size <= 1) { "Multiple implementations available when expecting only one for: '" + type.name + "'" }
        return services.firstOrNull()
    }
}
