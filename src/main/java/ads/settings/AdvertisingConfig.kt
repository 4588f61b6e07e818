package ads.settings

/**
 * isAgeRestrictedUser is a plain constructor parameter, so the instance does not keep it.
 */
class AdvertisingConfig(
    val publisherId: String,
    val legacyId: String?,
    val ownerId: String?,
    val appLanguage: String,
    val advertisingIdImplementation: AdvertisingIdProvider = AdvertisingIdProvider.AUTO,
    isAgeRestrictedUser: Boolean,
    val optOut: Boolean = false,
    val debugMode: Boolean = false,
    val listener: ConsentListener? = null,
    val gdprApplies: Boolean = false
) {
    /** The China store flag, passed in as optOut, read by the compliance storage under this name. */
    val piplConsentEnabled: Boolean get() = optOut
}
