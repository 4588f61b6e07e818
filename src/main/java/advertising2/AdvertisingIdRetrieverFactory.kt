/*
 * Chooses which advertising ID retrievers to use from the configured provider setting: DISABLE
 * yields none, and AUTO yields all three.
 */
package advertising2

import ads.settings.AdvertisingIdProvider
import app.compliance.callbacks.SettingsValue

internal class AdvertisingIdRetrieverFactory(
    val settingsRepository: SettingsValue,
) {
    fun create(): List<AdvertisingIdRetriever> =
        when (settingsRepository.settings.advertisingIdImplementation) {
            AdvertisingIdProvider.DISABLE -> emptyList()
            // Order matters because the manager keeps the first non-null result, so Amazon is
            // queried only if Huawei and Google both return null.
            AdvertisingIdProvider.AUTO ->
                listOf(HuaweiAdvertisingIdProvider(), GoogleAdvertisingIdProvider(), AmazonAdvertisingIdRetriever())
            AdvertisingIdProvider.AMAZON -> listOf(AmazonAdvertisingIdRetriever())
            AdvertisingIdProvider.GOOGLE -> listOf(GoogleAdvertisingIdProvider())
            AdvertisingIdProvider.HUAWEI -> listOf(HuaweiAdvertisingIdProvider())
        }
}
