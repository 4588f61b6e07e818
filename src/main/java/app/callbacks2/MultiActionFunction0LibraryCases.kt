package app.callbacks2

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import app.compliance.core.j_2

/**
 * Cases 3 and 4 of [MultiActionFunction0]: R8-merged copies of library internals (a WebView
 * provider warm-up by reflection, and the ads-identifier SDK probe with its internal file logger).
 * No program code creates them; kept here, out of the build (excluded-sources.txt).
 */
class MultiActionFunction0LibraryCases(
    val kind: Int,
    val target: Any,
) {
    fun invoke(): Any? {
        return when (kind) {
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
            else -> null
        }
    }
}
