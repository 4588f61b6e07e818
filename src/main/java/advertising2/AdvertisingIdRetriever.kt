/*
 * Contract for one source that may supply advertising ID info, or null.
 */
package advertising2

import android.content.Context

public interface AdvertisingIdRetriever {
    public suspend fun retrieve(context: Context): AdvertisingIdInfo?
}
