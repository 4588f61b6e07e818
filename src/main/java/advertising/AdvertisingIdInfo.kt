/*
 * Holds an advertising identifier, possibly null, and the limit-ad-tracking flag.
 */
package advertising

data class AdvertisingIdInfo(
    val id: String?,
    val isLimitAdTrackingEnabled: Boolean
)
