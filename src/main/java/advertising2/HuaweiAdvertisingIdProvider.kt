/*
 * Reads the Huawei advertising ID by reflection along the same path as the Google provider. It
 * resolves the static info lookup on the client class, invokes it with a context, then reads the
 * ID and limit-tracking flag from the result. Class names are built with buildString on every
 * access. Any lookup that fails yields null, so retrieve returns null without logging.
 */
package advertising2

import android.content.Context
import app.compliance.core.AppLogger

internal class HuaweiAdvertisingIdProvider : AdvertisingIdRetriever {
    /**
     * This is resolved on the outer client class, while the ID and flag getters come from its
     * nested Info class.
     */
    private val getInfoMethod by lazy {
        try {
            infoClass.getMethod("getAdvertisingIdInfo", Context::class.java)
        } catch (error: Throwable) {
            null
        }
    }

    private val getClientMethod by lazy {
        try {
            infoClass.getMethod("getAaid")
        } catch (error: Throwable) {
            null
        }
    }

    private val getIdMethod by lazy {
        try {
            clientInfoClass.getMethod("getId")
        } catch (error: Throwable) {
            null
        }
    }

    private val isLimitTrackingMethod by lazy {
        try {
            clientInfoClass.getMethod("isLimitAdTrackingEnabled")
        } catch (error: Throwable) {
            null
        }
    }

    override suspend fun retrieve(context: Context): AdvertisingIdInfo? {
        // Only these three lookups gate the call; all must resolve, or null is returned without
        // logging.
        val fetchClient = getInfoMethod ?: return null
        val fetchId = getIdMethod ?: return null
        val fetchIsLimitTracking = isLimitTrackingMethod ?: return null

        val result = runCatching {
            val client = fetchClient.invoke(null, context)
            val advertisingId = fetchId.invoke(client)?.toString()
            // A failed cast here, or an exception thrown by the reflected call, lands in
            // runCatching and is logged as an error.
            val limitTracking = fetchIsLimitTracking.invoke(client) as Boolean

            AdvertisingIdInfo(
                advertisingId = advertisingId,
                limitAdTrackingEnabled = limitTracking
            )
        }

        if (result.isFailure) {
            val message = "Error while retrieving advertising ID from Huawei"
            if (AppLogger.enabled) {
                AppLogger.fileLogger.log(message)
            }
        }

        if (result.isSuccess) {
            val info = result.getOrThrow()
            val message =
                "Retrieved advertising ID from Huawei: '${info.advertisingId}' (isLimitAdTrackingEnabled: ${info.limitAdTrackingEnabled})"
            if (AppLogger.enabled) {
                AppLogger.fileLogger.log(message)
            }
        }

        return result.getOrNull()
    }

    /**
     * Internal rather than private, so other code in the same module can reach it; every access
     * repeats Class.forName.
     */
    internal val infoClass: Class<*>
        get() {
            val libraryName = buildString {
                append("com")
                append(".")
                append("hua")
                append("wei")
                append(".")
                append("hms.ads")
                append(".")
                append("identifier")
                append(".")
                append("AdvertisingIdClient")
            }
            return Class.forName(libraryName)
        }

    private val clientInfoClass: Class<*>
        get() {
            val libraryName = buildString {
                append("com")
                append(".")
                append("hua")
                append("wei")
                append(".")
                append("hms.ads")
                append(".")
                append("identifier")
                append(".")
                append("AdvertisingIdClient")
                // The dollar sign joins the nested class name in the form Class.forName expects
                // for inner classes.
                append("\$")
                append("Info")
            }
            return Class.forName(libraryName)
        }
}
