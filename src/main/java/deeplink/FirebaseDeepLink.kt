package deeplink

import android.content.Context
import callback.Loader

/**
 * Optional deep-link service (found through ServiceLoader, loaded with the app context).
 */
interface FirebaseDeepLink : Loader<Context> {
    fun deepLink(): String?

    fun clearDeepLink()
}
