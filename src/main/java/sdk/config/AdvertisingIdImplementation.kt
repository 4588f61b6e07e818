package sdk.config

/**
 * Which advertising id source the compliance SDK reads.
 */
enum class AdvertisingIdImplementation {
    GOOGLE,
    AMAZON,
    HUAWEI,
    AUTO,
    DISABLE
}
