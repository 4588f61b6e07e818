/*
 * Looks up the Google advertising ID client by reflection, so the code runs whether or not that
 * library is on the classpath. retrieve calls the static lookup with a context, then reads the ID
 * and limit-tracking flag from the returned object. It logs the outcome and returns null when a
 * method is missing or any step fails.
 */
package advertising2

import android.content.Context
import app.compliance.core.AppLogger

internal class GoogleAdvertisingIdProvider : AdvertisingIdRetriever {
    /**
     * A missing class or method is caught here and stored as null, so retrieve returns null
     * without logging anything.
     */
    private val getClientMethod by lazy {
        try {
            clientInfoClass.getMethod("getAdvertisingIdInfo", Context::class.java)
        } catch (error: Throwable) {
            null
        }
    }

    /**
     * This has no guard of its own; a ClassNotFoundException from it surfaces inside the try
     * blocks of the method lookups below.
     */
    private val infoClass by lazy {
        val libraryName = "com.google.android.gms.ads.identifier.AdvertisingIdClient\$Info"
        Class.forName(libraryName)
    }

    private val getIdMethod by lazy {
        try {
            infoClass.getMethod("getId")
        } catch (error: Throwable) {
            null
        }
    }

    private val isLimitTrackingMethod by lazy {
        try {
            infoClass.getMethod("isLimitAdTrackingEnabled")
        } catch (error: Throwable) {
            null
        }
    }

    override suspend fun retrieve(context: Context): AdvertisingIdInfo? {
        val fetchClient = getClientMethod ?: return null
        val fetchId = getIdMethod ?: return null
        val fetchIsLimitTracking = isLimitTrackingMethod ?: return null

        val result = runCatching {
            val client = fetchClient.invoke(null, context)
            val advertisingId = fetchId.invoke(client)?.toString()
            // A null or non-Boolean result throws inside runCatching and is treated as a failure.
            val limitTracking = fetchIsLimitTracking.invoke(client) as Boolean

            AdvertisingIdInfo(
                advertisingId = advertisingId,
                limitAdTrackingEnabled = limitTracking
            )
        }

        if (result.isFailure) {
            val message = "Error while retrieving advertising ID from Google"
            if (AppLogger.enabled) {
                AppLogger.fileLogger.log(message)
            }
        }

        if (result.isSuccess) {
            val info = result.getOrThrow()
            val message =
                "Retrieved advertising ID from Google: '${info.advertisingId}' (isLimitAdTrackingEnabled: ${info.limitAdTrackingEnabled})"
            if (AppLogger.enabled) {
                AppLogger.fileLogger.log(message)
            }
        }

        // Null on failure; on success advertisingId can still be null if getId returned null.
        return result.getOrNull()
    }

    private val clientInfoClass: Class<*>
        get() {
            val libraryName = "com.google.android.gms.ads.identifier.AdvertisingIdClient"
            return Class.forName(libraryName)
        }
}
