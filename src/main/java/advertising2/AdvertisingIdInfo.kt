/*
 * Holds an optional advertising ID and its limit-ad-tracking flag, printed with labelled fields.
 */
package advertising2

data class AdvertisingIdInfo(
    val advertisingId: String?,
    val limitAdTrackingEnabled: Boolean,
) {
    override fun toString(): String {
        return "AdvertisingIdInfo(id=$advertisingId, isLimitAdTrackingEnabled=$limitAdTrackingEnabled)"
    }
}
