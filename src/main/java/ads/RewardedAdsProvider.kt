/*
 * Discovers RewardedAds implementations through ServiceLoader using that type's class loader,
 * calls load with a Context on each, and returns the only one present.
 */
package ads

import android.content.Context
import dagger.internal.Factory
import java.util.ServiceLoader
import javax.inject.Provider
import ads2.InterstitialAds as RewardedAds

class RewardedAdsProvider(
    private val contextProvider: Provider<Context>,
) : Factory<RewardedAds?> {

    override fun get(): RewardedAds? {
        val context: Context = contextProvider.get()
        val iterator = ServiceLoader.load(RewardedAds::class.java, RewardedAds::class.java.classLoader).iterator()
        val services = ArrayList<RewardedAds>()
        while (iterator.hasNext()) {
            val service = iterator.next()
            // Loading happens before the count check, so if two implementations are present, both
            // are loaded before the exception below.
            service.load(context)
            services.add(service)
        }
        // At most one implementation module may be present
        if (services.size > 1) {
            throw IllegalStateException(
                "Multiple implementations available when expecting only one for: '${RewardedAds::class.java.name}'"
            )
        }
        // With no implementation on the classpath, this returns null.
        return services.firstOrNull()
    }
}
