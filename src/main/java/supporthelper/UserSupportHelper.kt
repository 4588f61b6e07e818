package supporthelper

import android.content.Context
import android.content.SharedPreferences
import app.signature.SignatureMagic
import dagger.Lazy
import felis.component.NetworkComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Keeps the pending-message flag of user support and turns the support site's addresses from the
 * remote config into signed URLs on the service's base URL.
 */
class UserSupportHelper(
    private val networkComponent: NetworkComponent,
    private val preferences: Lazy<SharedPreferences>,
    private val context: Context,
    val dispatcher: CoroutineDispatcher,
) {

    suspend fun getPendingStatus(): Boolean = withContext(dispatcher) {
        preferences.get().getBoolean(KEY_PENDING_MESSAGE, false)
    }

    fun setPendingMessageStatus(value: Boolean) {
        preferences.get().edit().putBoolean(KEY_PENDING_MESSAGE, value).apply()
    }

    /**
     * The support center page.
     */
    suspend fun resolveUrl(url: String): String = resolve(url)

    /**
     * The contact form page.
     */
    suspend fun resolveName(name: String): String = resolve(name)

    /**
     * A relative address is taken against the base URL; the web query parameters and the user
     * support signature are added to the query.
     */
    private suspend fun resolve(address: String): String {
        val builder = networkComponent.serviceDiscovery.baseUrl.toHttpUrl().resolve(address)
            ?.newBuilder() ?: error("Not a URL: $address")
        networkComponent.webQueryParamsProvider.getParams().forEach { (key, value) ->
            builder.setQueryParameter(key, value.toString())
        }
        networkComponent.commonQueryParamsProvider
            .generateSignatureParams(SignatureMagic.UserSupportSignatureMagic)
            .forEach { (key, value) -> builder.setQueryParameter(key, value) }
        return builder.build().toString()
    }

    private companion object {
        const val KEY_PENDING_MESSAGE = "shouldShowPendingMessage"
    }
}
