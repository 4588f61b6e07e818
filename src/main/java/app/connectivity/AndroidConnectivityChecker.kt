/*
 * Answers the connectivity observer base's availability check by reading the capabilities of the
 * device's active network.
 */
package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.compliance.core.AppLogger
import com.a11.compliance.core.networking.connectivity.ConnectivityObserverBase
import kotlinx.coroutines.CoroutineScope

class AndroidConnectivityChecker(
    context: Context,
    coroutineScope: CoroutineScope
) : ConnectivityObserverBase(context, coroutineScope) {
    override fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var isNetworkAvailable: Boolean? = null

        try {
            // The network counts as available when the active network has either the INTERNET or
            // the VALIDATED capability; no active network or no capabilities gives false. A
            // SecurityException leaves the value null, after logging when AppLogger is enabled.
            isNetworkAvailable = connectivityManager.activeNetwork?.let { activeNetwork ->
                connectivityManager
                    .getNetworkCapabilities(activeNetwork)?.let {
                        it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    } ?: false
            } ?: false
        } catch (e: SecurityException) {
            if (AppLogger.enabled) {
                AppLogger.fileLogger.log("Getting network capabilities failed")
            }
        }

        // Unknown state (permission denied) is treated as connected
        return isNetworkAvailable ?: true
    }
}
