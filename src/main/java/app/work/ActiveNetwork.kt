/*
 * Extension exposing the ConnectivityManager's currently active network, or null if there is none.
 */
package app.work

import android.net.ConnectivityManager
import android.net.Network

fun ConnectivityManager.getActiveNetwork(): Network? {
    return activeNetwork
}
