package ads.settings

/**
 * Which advertising id sources are queried; the order is the one AdvertisingIdRetrieverFactory
 * switches on.
 */
enum class AdvertisingIdProvider {
    DISABLE,
    AUTO,
    AMAZON,
    GOOGLE,
    HUAWEI
}
