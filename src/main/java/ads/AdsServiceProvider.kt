/*
 * Finds FullScreenAds implementations through ServiceLoader using the interface's own class
 * loader, loads each one with a Context, and returns the single one found.
 */
package ads

import android.content.Context
import dagger.internal.Factory
import com.ixtenix.felis.ads.FullScreenAds
import java.util.ServiceLoader
import javax.inject.Provider

class AdsServiceProvider(
    private val contextProvider: Provider<Context>,
) : Factory<FullScreenAds?> {

    override fun get(): FullScreenAds? {
        val context: Context = contextProvider.get()
        val iterator = ServiceLoader.load(FullScreenAds::class.java, FullScreenAds::class.java.classLoader).iterator()
        val services = ArrayList<FullScreenAds>()
        while (iterator.hasNext()) {
            val service = iterator.next()
            // load runs before the count check, so with two implementations both are loaded and
            // then the exception below is thrown.
            service.load(context)
            services.add(service)
        }
        // At most one implementation module may be present
        if (services.size > 1) {
            throw IllegalStateException(
                "Multiple implementations available when expecting only one for: '${FullScreenAds::class.java.name}'"
            )
        }
        // If no implementation is found, the result is null.
        return services.firstOrNull()
    }
}
