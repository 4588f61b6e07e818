/*
 * A loader over a Context that returns advertising identifier info, or null.
 */
package advertising

import android.content.Context
import callback.Loader

interface AdvertisingIdProvider  : Loader<Context> {
    suspend fun getAdvertisingIdInfo(context:Context): AdvertisingIdInfo?
}
