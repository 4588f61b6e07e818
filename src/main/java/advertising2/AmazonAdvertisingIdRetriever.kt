/*
 * Reads the advertising ID and limit-ad-tracking flag from Settings.Secure entries, and returns
 * null when either entry is absent.
 */
package advertising2

import android.content.Context
import android.provider.Settings
import app.compliance.core.AppLogger

public class AmazonAdvertisingIdRetriever : AdvertisingIdRetriever {
    override suspend fun retrieve(context: Context): AdvertisingIdInfo? {
        val contentResolver = context.contentResolver
        val advertisingIdInfo =
            try {
                // A null string returns null from retrieve directly and skips the success log.
                val advertisingId = Settings.Secure.getString(contentResolver, ADVERTISING_ID) ?: run {
                    AppLogger.log("Retrieved null advertising ID from Amazon")
                    return null
                }
                // Any nonzero value means limited: 1 gives true and 0 gives false.
                val isLimitAdTrackingEnabled = Settings.Secure.getInt(contentResolver, LIMIT_AD_TRACKING) != 0
                AdvertisingIdInfo(advertisingId, isLimitAdTrackingEnabled)
            } catch (e: Settings.SettingNotFoundException) {
                AppLogger.log("Advertising ID is not available on Amazon")
                return null
            }

        AppLogger.log(
            "Retrieved advertising ID from Amazon: '${advertisingIdInfo.advertisingId}' (isLimitAdTrackingEnabled: ${advertisingIdInfo.limitAdTrackingEnabled})"
        )

        return advertisingIdInfo
    }

    private companion object {
        const val ADVERTISING_ID = "advertising_id"
        const val LIMIT_AD_TRACKING = "limit_ad_tracking"
    }
}
