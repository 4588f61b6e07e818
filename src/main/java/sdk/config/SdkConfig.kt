/*
 * Holds SDK startup settings; gameId and sdkVersion may be null, and advertising-ID mode, debug,
 * verbose logging and listener have defaults.
 */
package sdk.config

class SdkConfig(
    val publisherProvidedId: String,
    val gameId: String?,
    val sdkVersion: String?,
    val appLanguage: String,
    val advertisingIdImplementation: AdvertisingIdImplementation = AdvertisingIdImplementation.AUTO,
    val testMode: Boolean,
    val debugEnabled: Boolean = false,
    val verboseLogging: Boolean = false,
    val listener: ConfigCallback? = null,
)
