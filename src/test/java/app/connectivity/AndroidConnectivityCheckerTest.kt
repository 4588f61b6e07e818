/*
 * Drives AndroidConnectivityChecker through Robolectric's ConnectivityManager shadow. The device
 * starts offline, so a new listener is told of the loss at once. The network callback that the
 * checker registered is then invoked by hand for available, capability change and lost. Removing
 * the last listener unregisters that callback.
 */
package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.a11.compliance.core.networking.connectivity.ConnectivityObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class AndroidConnectivityCheckerTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Test
    fun listenersHearLossAtOnceWhenOfflineThenAvailabilityAndTheCallbackGoesWithTheLastListener() {
        // Kept so the network can be restored after going offline.
        val online = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        // Unconfined runs launched work in the calling thread until it suspends, so listener calls
        // happen before the next assert.
        val checker = AndroidConnectivityChecker(context, CoroutineScope(Dispatchers.Unconfined))
        assertFalse(checker.isNetworkAvailable())
        val events = ArrayList<String>()
        val listener = object : ConnectivityObserver.OnNetworkAvailableListener {
            override fun onNetworkAvailable() { events.add("available") }
            override fun onNetworkLost() { events.add("lost") }
        }
        checker.addListener(listener)
        assertEquals(listOf("lost"), events)
        // Adding the first listener registered exactly one callback; single fails otherwise.
        val callback = shadowOf(manager).networkCallbacks.single()

        // The network comes back with internet capability.
        shadowOf(manager).setActiveNetworkInfo(online)
        val network = manager.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(network, capabilities)
        assertTrue(checker.isNetworkAvailable())
        callback.onAvailable(network)
        // A capability change of the network already reported is not told again.
        callback.onCapabilitiesChanged(network, capabilities)
        callback.onLost(network)
        // Three events for three changes: the capability change added none.
        assertEquals(listOf("lost", "available", "lost"), events)

        checker.removeListener(listener)
        // The shadow's callback list is empty again once no listener is left.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }
}
