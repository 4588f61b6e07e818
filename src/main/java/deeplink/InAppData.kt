package deeplink

import android.content.Context
import callback.Loader

/**
 * Optional in-app event data service (found through ServiceLoader, loaded with the app context).
 */
interface InAppData : Loader<Context> {
    /**
     * The event data as a JSON object string, or null when there is none.
     */
    fun eventData(): String?
}
