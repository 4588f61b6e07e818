/*
 * Fetches the Google Play services advertising ID on a background dispatcher and converts it into
 * the app's own AdvertisingIdInfo. Call load first: it takes the application dispatcher from
 * AppComponent and stores it in the lateinit field. getAdvertisingIdInfo then switches to that
 * dispatcher and returns null when the lookup throws.
 */
package app.advertising

import advertising.AdvertisingIdInfo
import advertising.AdvertisingIdProvider
import android.content.Context
import dagger.internal.Preconditions
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import app.component2.AppComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import app.lazy.LogUtils
import org.slf4j.Logger
import org.slf4j.MarkerFactory

class GoogleAdvertisingIdProvider : AdvertisingIdProvider {

    /**
     * Set only by load, so calling getAdvertisingIdInfo before load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dispatcher: CoroutineDispatcher
    val logger: Logger = LogUtils.getLogger()

    override suspend fun getAdvertisingIdInfo(context: Context): AdvertisingIdInfo? {
        return withContext(dispatcher) {
            try {
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: Exception) {
                logger.warn(MarkerFactory.getMarker("AdvertisingId"), "Could not get advertising ID")
                null
            }?.let {
                logger.debug(
                    MarkerFactory.getMarker("AdvertisingId"),
                    "Advertising ID: ${it.id}, limit ad tracking: ${it.isLimitAdTrackingEnabled}"
                )
                AdvertisingIdInfo(it.id, it.isLimitAdTrackingEnabled)
            }
        }
    }

    override fun load(arg: Context) {
        val applicationDispatcher = AppComponent.instance.getApplicationDispatcher()
        Preconditions.checkNotNullFromComponent(applicationDispatcher)
        dispatcher = applicationDispatcher
    }
}
